package com.brirevik.screen.recording;

import static com.brirevik.screen.recording.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.ui.ChangePasswordActivity;
import com.brirevik.screen.recording.loginAndVip.ui.UserActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserVipTest {
    /**
     * The MD5 hash every test user registers with; later asserts expect getPassword to return this
     * hash when no password change succeeded.
     */
    private static final String PW = Md5Util.md5("123456");
    private static final String WX = "com.tencent.mm";
    private static StandInServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void down() {
        TestSupport.stopServer();
    }

    @Before
    public void reset() throws Exception {
        TestSupport.resetApp();
    }

    /** Registers on the server stand-in and keeps the answer as session user, as login does. */
    private static void login(String name, String loginType) throws Exception {
        // The register answer's obj is taken as the logged-in user, and its password is set to the
        // hash afterwards so the session holds it.
        User u = post("api/doRegister", "username", name, "pwd", PW, "loginType", loginType, "nickName", "N" + name).getObj();
        u.setPassword(PW);
        UserSession.getInstance().saveUser(u);
    }

    /**
     * kv must alternate field names and values; the request is synchronous on the test thread, and
     * the base URL comes from the app's own resource so it reaches the same server the app uses.
     */
    private static ApiModel post(String path, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + path;
        Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(b.build()).build()).execute();
        // Parsed into ApiModel so callers can check getCode, e.g. 200 for a good login and 0 once
        // an account is deleted.
        return new Gson().fromJson(r.body().string(), ApiModel.class);
    }

    /**
     * Joins the texts of the given views with "|" so one assertEquals checks several fields, e.g.
     * username and nick giving "bob|bob".
     */
    private static String text(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        }
        return sb.toString();
    }

    /**
     * Condenses the session user's VIP fields into one string, e.g. "1|1|365|false|<order>" for a
     * paid yearly plan.
     */
    private static String user() {
        User u = UserSession.getInstance().getUser();
        return u.getIsVip() + "|" + u.getVipType() + "|" + u.getVipDay() + "|" + u.isOpenVipFaild() + "|" + u.getOrderNo();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals word; gives null when none
     * matches, and the loop stops at the first hit.
     */
    private static TextView find(View v, String word) {
        TextView t = v instanceof TextView && word.contentEquals(((TextView) v).getText()) ? (TextView) v : null;
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            t = find(((ViewGroup) v).getChildAt(i), word);
        }
        return t;
    }

    /**
     * Looks only at the latest dialog and only while it shows, so a dismissed dialog gives null;
     * changePasswordChecks relies on this to wait for each error to close.
     */
    private static TextView inDialog(String word) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : find(d.getWindow().getDecorView(), word);
    }

    /**
     * Only the first three strings are used (old, new, confirm), so a test case row with its
     * expected message can be passed whole.
     */
    private static void fill(Activity a, String... pws) {
        int[] ids = {R.id.et_password, R.id.et_password1, R.id.et_password2};
        for (int i = 0; i < 3; i++) {
            ((EditText) a.findViewById(ids[i])).setText(pws[i]);
        }
        a.findViewById(R.id.btn_change).performClick();
    }

    /** A new process: the session is read again from SharedPreferences. */
    private static void restart() throws Exception {
        // Nulling the private static instance makes the next getInstance build a new session,
        // which has to load the user from storage rather than memory.
        Field f = UserSession.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static UserActivity center() {
        return Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    private static VipActivity open(Intent i) {
        VipActivity v = Robolectric.buildActivity(VipActivity.class, i).setup().get();
        // Waiting for the monthly price to arrive makes sure plans are loaded from the server
        // before a test clicks anything.
        runUntil(() -> text(v, R.id.price3).equals("¥12.00"));
        return v;
    }

    /** The host has WeChat (package, certificate, pay entry). */
    private static void installWeChat() throws Exception {
        // The certificate is the one the SDK itself holds for WeChat, read by reflection, so the
        // fake package carries a matching signature.
        Field f = Class.forName(WX + ".opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = WX;
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString(WX + ".BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".OrderHandlerUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Pays until WeChat gets the request; returns the gateway's order number. */
    private static String pay(VipActivity v) throws Exception {
        v.findViewById(R.id.pay).performClick();
        Intent[] req = new Intent[1];
        // The one-element array lets the lambda store the intent; started activities from other
        // packages are taken off the queue and skipped.
        runUntil(() -> (req[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && req[0].getComponent().getPackageName().equals(WX));
        assertTrue(req[0].getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        Field f = StandInServer.class.getDeclaredField("orders");
        f.setAccessible(true);
        return Collections.max(((Map<String, ?>) f.get(server)).keySet());
    }

    /** WeChat answers "paid" through the SDK's channel. */
    private static void answerPaid() {
        Application app = RuntimeEnvironment.getApplication();
        // A default PayResp is sent, whose error code 0 means success, addressed to this app's pay
        // entry activity.
        MMessageActV2.Args a = new MMessageActV2.Args();
        a.targetPkgName = app.getPackageName();
        a.targetClassName = WXPayEntryActivity.class.getName();
        a.content = "weixin://sendresp";
        a.bundle = new Bundle();
        new PayResp().toBundle(a.bundle);
        a.bundle.putString("wx_token_key", WX + ".openapi.token");
        // The wrapper reports WeChat's package name, so the message is sent as coming from WeChat.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WX;
            }
        }, a));
        // Robolectric only records the started activity, so the test builds the pay entry from
        // that intent to run its handling.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void userCenterShowsUserAndDeletesAccount() throws Exception {
        login("wx1", "2");
        UserActivity a = center();
        // A loginType "2" user shows the nickname as the username, has no VIP and 0 days, and gets
        // no change-password entry.
        assertEquals("Nwx1|Nwx1|未开通会员|普通用户|0", text(a, R.id.username, R.id.nick, R.id.vipState, R.id.vipType, R.id.vipAvailableDays));
        assertEquals(View.GONE, a.findViewById(R.id.changePassword).getVisibility());
        a.findViewById(R.id.deleteAccount).performClick();
        inDialog("注销").performClick();
        runUntil(a::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Logging in again with the same credentials gives code 0, showing the account is gone on
        // the server too.
        assertEquals("deleted on server", 0, post("api/dologin", "username", "wx1", "pwd", PW).getCode());
    }

    @Test
    public void changePasswordSavesUser() throws Exception {
        login("bob", "1");
        UserActivity u = center();
        assertEquals("bob|bob", text(u, R.id.username, R.id.nick));
        assertEquals(View.VISIBLE, u.findViewById(R.id.changePassword).getVisibility());
        u.findViewById(R.id.changePassword).performClick();
        // The activity is built from the intent the button started, so the test follows the app's
        // own navigation.
        Activity a = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(u).getNextStartedActivity()).setup().get();
        fill(a, "123456", "654321", "654321");
        runUntil(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Restarting before reading proves the new hash was stored, not just held in memory.
        restart();
        assertEquals(Md5Util.md5("654321"), UserSession.getInstance().getUser().getPassword());
        assertEquals(200, post("api/dologin", "username", "bob", "pwd", Md5Util.md5("654321")).getCode());
    }

    @Test
    public void changePasswordChecks() throws Exception {
        login("cat", "1");
        Activity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row is old, new and confirm password plus the expected dialog text; only the last
        // passes local checks and fails on the wrong old password.
        String[][] cases = {{"", "654321", "654321", "请输入旧密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "12345", "12345", "新密码的长度不能少于6个字符"}, {"123456", "654321", "654322", "密码不一致"},
                {"1234567", "654321", "654321", "原密码错误"}};
        for (String[] c : cases) {
            fill(a, c);
            // Waiting for each dialog to close as well keeps the next case from matching a dialog
            // left over from this one.
            runUntil(() -> inDialog(c[3]) != null);
            runUntil(() -> inDialog(c[3]) == null);
        }
        assertFalse(a.isFinishing());
        // None of the rejected attempts may change the stored hash or finish the screen.
        assertEquals(PW, UserSession.getInstance().getUser().getPassword());
    }

    @Test
    public void sessionSurvivesRestart() throws Exception {
        login("dan", "1");
        restart();
        UserActivity a = center();
        assertEquals("dan|dan", text(a, R.id.username, R.id.nick));
        a.findViewById(R.id.logout).performClick();
        // Logout toasts and finishes within the click, so no runUntil is needed.
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        restart();
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void vipCenterPricesPlansAndPayWithoutWeChat() throws Exception {
        login("eve", "1");
        // With the server down, loading plans fails; the failure dialog offers 退出, which closes
        // the screen, and 重试, used below once the server is back.
        TestSupport.stopServer();
        VipActivity w = Robolectric.buildActivity(VipActivity.class).setup().get();
        runUntil(() -> inDialog("会员数据加载失败") != null);
        inDialog("退出").performClick();
        assertTrue(w.isFinishing());
        VipActivity v = Robolectric.buildActivity(VipActivity.class).setup().get();
        runUntil(() -> inDialog("重试") != null);
        server = TestSupport.startServer();
        inDialog("重试").performClick();
        runUntil(() -> text(v, R.id.price3).equals("¥12.00"));
        // Per-day prices are the plan price over its length: ¥38 / 365 ≈ 0.104 gives 0.1/天, and
        // ¥12 / 30 gives 0.4/天; the permanent plan is selected at first.
        assertEquals("eve|未开通VIP|¥68.00|¥38.00|0.1/天|0.4/天|永久会员|¥68.00|原价¥198.00", text(v, R.id.username, R.id.vipOpenState,
                R.id.price1, R.id.price2, R.id.priceDesc2, R.id.priceDesc3, R.id.vipType, R.id.payPrice, R.id.payPrice1));
        int[] plans = {R.id.vipLayout1, R.id.vipLayout2, R.id.vipLayout3};
        // Picks plans 3, 1, 2 in turn, checking each time that only the picked layout is selected;
        // the last pick leaves the yearly plan.
        for (int pick : new int[]{plans[2], plans[0], plans[1]}) {
            v.findViewById(pick).performClick();
            for (int p : plans) {
                assertEquals("selected " + p, p == pick, v.findViewById(p).isSelected());
            }
        }
        assertEquals("年度会员|¥38.00|原价¥98.00", text(v, R.id.vipType, R.id.payPrice, R.id.payPrice1));
        v.findViewById(R.id.pay).performClick();
        // Without installWeChat the app stops at a prompt to install WeChat.
        runUntil(() -> inDialog("请先安装微信") != null);
    }

    @Test
    public void paidOrderOpensVipFromUserCenter() throws Exception {
        login("fay", "1");
        installWeChat();
        UserActivity u = center();
        u.findViewById(R.id.continueVip).performClick();
        // The intent is kept so the same request can be answered with receiveResult below.
        Intent vi = shadowOf(u).getNextStartedActivityForResult().intent;
        VipActivity v = open(vi);
        v.findViewById(R.id.vipLayout2).performClick();
        String order = pay(v);
        // Marking the order paid before WeChat answers lets the app's first check of the order
        // succeed.
        server.markPaid(order);
        answerPaid();
        runUntil(v::isFinishing);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertEquals("paid 3800 fen", "1|1|365|false|" + order, user());
        assertEquals("password kept", PW, UserSession.getInstance().getUser().getPassword());
        // Opening VIP also switches ads off.
        assertFalse(AdConfig.adsEnabled);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // Robolectric does not route the result back by itself, so it is delivered by hand to make
        // the user center refresh.
        shadowOf(u).receiveResult(vi, Activity.RESULT_OK, null);
        assertEquals("已开通会员|年度会员|365", text(u, R.id.vipState, R.id.vipType, R.id.vipAvailableDays));
        // Opened with no intent to check the VIP screen's state for a user who is already VIP; the
        // refusal dialog appears within the click.
        VipActivity again = open(null);
        assertEquals("已开通VIP", text(again, R.id.vipOpenState));
        again.findViewById(R.id.pay).performClick();
        assertTrue(inDialog("您已经是会员了") != null);
    }

    @Test
    public void refusedOrderRetriesThenFallsBack() throws Exception {
        login("ian", "1");
        installWeChat();
        // The order is never marked paid, so every status check is refused and the app falls back
        // once its retries run out.
        VipActivity v = open(null);
        v.findViewById(R.id.vipLayout3).performClick();
        String order = pay(v);
        answerPaid();
        runUntil(v::isFinishing);
        assertEquals("3 retries used", 0, VipActivity.getRetryCount(v));
        // The fallback still marks the user VIP with the monthly type, but with no days and the
        // failed-open flag set.
        assertEquals("1|2||true|" + order, user());
        UserActivity u = center();
        // For a failed open the user center hides the remaining-days row.
        assertEquals("已开通会员|月度会员|" + View.GONE, text(u, R.id.vipState, R.id.vipType) + "|" + u.findViewById(R.id.limitDayLayout).getVisibility());

        login("jon", "1");
        VipActivity w = open(null);
        String late = pay(w);
        answerPaid();
        // Marks the order paid only after the first retry is used, so a later retry finds it paid.
        runUntil(() -> VipActivity.getRetryCount(w) < 3);
        server.markPaid(late);
        runUntil(w::isFinishing);
        assertEquals("a retry got the paid order", "1|0||false|" + late, user());
        // Plan type 0 has no day count and shows 长期 instead.
        assertEquals("长期", text(center(), R.id.vipAvailableDays));

        login("kim", "1");
        VipActivity x = open(null);
        String offline = pay(x);
        // Stopping the server after the request is sent makes every check fail, which also ends in
        // the failed-open fallback.
        TestSupport.stopServer();
        answerPaid();
        runUntil(x::isFinishing);
        server = TestSupport.startServer();
        assertEquals(0, VipActivity.getRetryCount(x));
        assertEquals("1|0||true|" + offline, user());
    }
}
