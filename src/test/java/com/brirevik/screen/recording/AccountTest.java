/*
 * Robolectric tests for the account flows started from MiddleActivity: the agreement box and
 * links, WeChat sign-in, password login and registration against a server started once per class.
 * Each test starts from TestSupport.resetApp and counts UserEvent posts on EventBus through
 * onUser. Helpers read dialog text by walking view trees, fill form fields and click, and open hub
 * screens started for a result. assertLoggedIn checks the saved user, the single event, the VIP
 * screen, and that feeding the result back closes the hub.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirevik.screen.recording.activity.PrivacyActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.ui.LoginActivity;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.RegisterActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import java.time.Duration;
import java.util.stream.Stream;

import rxhttp.wrapper.param.RxHttp;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counted by onUser; JUnit makes a new instance per test, so each test starts at zero.
     */
    private int userEvents;

    @BeforeClass public static void up() throws Exception { TestSupport.startServer(); }

    @AfterClass public static void down() { TestSupport.stopServer(); }

    @Before
    public void reset() throws Exception {
        TestSupport.resetApp();
        // Registers this instance so UserEvent posts reach onUser; successful sign-ins are
        // expected to post exactly one.
        EventBus.getDefault().register(this);
    }

    @Subscribe public void onUser(UserEvent e) { userEvents++; }

    private static MiddleActivity hub() {
        // isBuy true is the flag that open checks is passed on to each screen the hub starts.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MiddleActivity.class).putExtra("isBuy", true);
        return Robolectric.buildActivity(MiddleActivity.class, i).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Consumes one queued start per call; if nothing was started, getComponent on null throws
        // instead of an assertion failing.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String tip() {
        // Reads the first TextView text found in the latest dialog's window.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The dialogs shown so far with this text, whether still on screen or not. */
    private static Stream<Dialog> shown(String tip) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> tip.equals(text(d.getWindow().getDecorView())));
    }

    private static long showing(String tip) {
        return shown(tip).filter(Dialog::isShowing).count();
    }

    private static String text(View v) {
        // Depth-first search returning the first TextView's text; the loop condition doubles as
        // the ViewGroup check, so other leaves return null.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Fills account, password (and confirmation) and clicks the button. */
    private static void submit(Activity a, int button, String... values) {
        // Values fill the fields in this order, so the login screen's two values leave the
        // confirmation field untouched.
        int[] fields = {R.id.et_account, R.id.et_password, R.id.et_password1};
        for (int i = 0; i < values.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.findViewById(button).performClick();
    }

    /** Clicks a hub button and builds the screen it starts for a result (buy mode passed on). */
    private static <T extends Activity> T open(MiddleActivity hub, int button, Class<T> c) {
        hub.findViewById(button).performClick();
        // Reads the for-result queue, because the hub closes itself only when a result comes back.
        Intent i = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertTrue(i.getBooleanExtra("isBuy", false));
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Success: user saved, UserEvent, VIP opened (buy mode), hub closed by the result. */
    private void assertLoggedIn(MiddleActivity hub, Activity done, String name) {
        TestSupport.runUntil(done::isFinishing);
        assertEquals(name, UserSession.getInstance().getUser().getUsername());
        // Both login and registration use secret1, and the session stores its MD5 hash, not the
        // plain text.
        assertEquals(Md5Util.md5("secret1"), UserSession.getInstance().getUser().getPassword());
        assertEquals("UserEvent posted", 1, userEvents);
        next(done, VipActivity.class);
        // Delivers the finished screen's result code and data to the hub, as the framework would
        // on return.
        shadowOf(hub).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue("hub closed", hub.isFinishing());
    }

    @Test
    public void hubAgreeBoxWechatLinksAndButtons() {
        MiddleActivity hub = hub();
        View agree = hub.findViewById(R.id.agree);
        hub.findViewById(R.id.btn_wechat_login).performClick();
        assertEquals("请阅读并勾选用户协议", tip());
        hub.findViewById(R.id.btn_wechat_login).performClick();
        // Advances the main looper clock by 1100 ms so timed dismissals of both hints can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("each hint closes after its second", 0, showing("请阅读并勾选用户协议"));
        hub.findViewById(R.id.layout_agree).performClick();
        assertTrue(agree.isSelected());
        hub.findViewById(R.id.layout_agree).performClick();
        assertFalse(agree.isSelected());
        hub.findViewById(R.id.tv_user_agreement).performClick();
        assertTrue("a link ticks the box", agree.isSelected());
        // The links open PrivacyActivity with type 1 for the user agreement and 0 for the privacy
        // policy.
        assertEquals(1, next(hub, PrivacyActivity.class).getIntExtra("type", -1));
        hub.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(0, next(hub, PrivacyActivity.class).getIntExtra("type", -1));
        hub.findViewById(R.id.btn_wechat_login).performClick();
        // The box is still ticked from the link, so this click passes the agreement check and
        // reaches the login failure toast.
        assertEquals("no WeChat app here", "登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatAnswerLogsInThroughWebApiAndBackend() {
        MiddleActivity hub = hub();
        // Feeds a WeChat code straight to the hub, skipping the SDK round trip; the hub must
        // finish once the backend login is done.
        MiddleActivity.startWechatLogin(hub, "wxcode-1");
        TestSupport.runUntil(hub::isFinishing);
        User u = UserSession.getInstance().getUser();
        assertEquals("2", u.getLoginType());
        assertTrue(u.getNickName(), u.getNickName().startsWith("微信用户"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, userEvents);
        next(hub, VipActivity.class);
    }

    @Test
    public void loginShowsServerMessageThenLogsIn() {
        // Registers login01 directly through the API first, with the password already MD5 hashed,
        // so the login screen has an account to match.
        RxHttp.postForm("api/doRegister").add("username", "login01").add("pwd", Md5Util.md5("secret1"))
                .asClass(ApiModel.class).blockingFirst();
        MiddleActivity hub = hub();
        LoginActivity login = open(hub, R.id.btn_login, LoginActivity.class);
        login.findViewById(R.id.ll_agree).performClick();
        submit(login, R.id.btn_login, "login01", "wrong");
        submit(login, R.id.btn_login, "login01", "wrong");
        // Waiting for two error dialogs proves the second attempt was processed on its own and not
        // merged with the first.
        TestSupport.runUntil(() -> shown("账号或密码错误").count() == 2);
        assertEquals("no loading dialog left behind", 0, showing("正在登录..."));
        assertFalse(UserSession.getInstance().isLoggedIn());
        submit(login, R.id.btn_login, "login01", "secret1");
        assertLoggedIn(hub, login, "login01");
    }

    @Test
    public void registerLogsInAndRefusesExistingAccount() {
        MiddleActivity hub = hub();
        RegisterActivity reg = open(hub, R.id.btn_register, RegisterActivity.class);
        reg.findViewById(R.id.layout_agree).performClick();
        submit(reg, R.id.btn_register, "reg001", "secret1", "secret1");
        assertLoggedIn(hub, reg, "reg001");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A new register screen built from the same intent keeps buy mode.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, reg.getIntent()).setup().get();
        again.findViewById(R.id.layout_agree).performClick();
        submit(again, R.id.btn_register, "reg001", "other12", "other12");
        TestSupport.runUntil(() -> "账号已存在".equals(tip()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginAndRegisterInputChecks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row is account, password and expected hint; the agreement box is never ticked, so
        // valid input ends at the agreement hint.
        String[][] logins = {{"", "x", "请输入账号"}, {"a", "", "请输入密码"}, {"a", "x", "请阅读并勾选用户协议"}};
        for (String[] c : logins) {
            submit(login, R.id.btn_login, c[0], c[1]);
            assertEquals(c[0] + "/" + c[1], c[2], tip());
        }
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Rows walk the checks in order: empty account, account under 6 characters, empty
        // password, password under 6, mismatch, then agreement; each row passes every earlier
        // check.
        String[][] regs = {{"", "123456", "123456", "请输入账号"}, {"abcde", "123456", "123456", "账号的长度不能少于6个字符"},
                {"abcdef", "", "", "请输入密码"}, {"abcdef", "12345", "12345", "密码的长度不能少于6个字符"},
                {"abcdef", "123456", "123457", "密码不一致"}, {"abcdef", "123456", "123456", "请阅读并勾选用户协议"}};
        for (String[] c : regs) {
            submit(reg, R.id.btn_register, c[0], c[1], c[2]);
            assertEquals(String.join("/", c), c[3], tip());
        }
    }
}
