/*
 * Robolectric tests of the personal pages. They cover MineActivity's name label and shortcut grid,
 * FeedbackActivity, AboutUsActivity and PrivacyActivity's web pages for each type. The name label
 * reads UserSession and refreshes when a UserEvent is posted on the default EventBus. Every test
 * starts from TestSupport.resetApp() while TestSupport's server runs for the class.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirevik.screen.recording.activity.AboutUsActivity;
import com.brirevik.screen.recording.activity.FeedbackActivity;
import com.brirevik.screen.recording.activity.MineActivity;
import com.brirevik.screen.recording.activity.PrivacyActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.UserActivity;
import com.brirevik.screen.recording.user.KefuConfig;
import com.brirevik.screen.recording.user.UserSession;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @BeforeClass public static void up() throws Exception { TestSupport.startServer(); }

    @AfterClass public static void down() { TestSupport.stopServer(); }

    @Before public void reset() throws Exception { TestSupport.resetApp(); }

    /**
     * Pops the next started intent, asserts its target class and returns it for extra checks.
     * Because it pops, each call consumes one start.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void mineShowsNameAndOpensShortcuts() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView name = mine.findViewById(R.id.tv_personal);
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        // Logged out, the label shows the login placeholder and opens MiddleActivity with isBuy
        // false. The default of true makes a missing extra fail.
        assertFalse(next(mine, MiddleActivity.class).getBooleanExtra("isBuy", true));

        RecyclerView grid = mine.findViewById(R.id.recycler_more);
        // Grid positions 0 to 4 map to these pages. Positions 3 and 4 both open PrivacyActivity
        // and differ only by their "type" extra.
        Class<?>[] pages = {MiddleActivity.class, FeedbackActivity.class, AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int p = 0; p < 5; p++) {
            // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
            // all five items must already be bound after setup().
            grid.findViewHolderForAdapterPosition(p).itemView.performClick();
            Intent i = next(mine, pages[p]);
            if (p == 0) assertTrue("VIP asks to log in for buying", i.getBooleanExtra("isBuy", false));
            // Position 3 expects type 0 and position 4 expects type 1. The -1 default makes a
            // missing extra fail.
            if (p >= 3) assertEquals(p == 3 ? 0 : 1, i.getIntExtra("type", -1));
        }

        // loginType "1" makes the label show the username. After the type changes to "2", the
        // nickname is shown instead.
        User u = new User();
        u.setUsername("account1");
        u.setNickName("nick");
        u.setLoginType("1");
        UserSession.getInstance().saveUser(u);
        // The label is asserted right after posting without idling the looper, so the refresh must
        // happen during the post itself.
        EventBus.getDefault().post(new UserEvent());
        assertEquals("account1", name.getText().toString());
        u.setLoginType("2");
        EventBus.getDefault().post(new UserEvent());
        assertEquals("nick", name.getText().toString());
        // Once a user is saved, tapping the name opens UserActivity instead of MiddleActivity.
        name.performClick();
        next(mine, UserActivity.class);
    }

    @Test
    public void feedbackAndAboutUs() {
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with nothing typed still shows the thank-you toast and finishes the page.
        fb.findViewById(R.id.tvSubmit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue("feedback closes", fb.isFinishing());

        // The number is fetched and awaited before AboutUsActivity is built, so the page reads the
        // fetched value "123456789".
        KefuConfig.kefuQq = "";
        KefuConfig.fetchKefuQq();
        TestSupport.runUntil(() -> !KefuConfig.kefuQq.isEmpty());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ImageView icon = about.findViewById(R.id.ivAppIcon);
        // The app icon is set asynchronously, so the check waits for a drawable.
        TestSupport.runUntil(() -> icon.getDrawable() != null);
        assertEquals("V1.2", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        assertEquals("客服QQ: 123456789", ((TextView) about.findViewById(R.id.tvCustomerService)).getText().toString());
    }

    @Test
    public void privacyPagePerType() {
        KefuConfig.kefuQq = "555";
        String q = "setQQ('contact@mail.example')";
        // Each row holds the type extra (null for none), the expected title, the asset page, and
        // the script run when the page finishes. Type 2 injects the configured "555" through
        // setqq. Types 0, 1 and a missing type inject the fixed mail address through setQQ. A
        // missing type behaves like type 0.
        Object[][] cases = {{0, "隐私政策", "privacy_policy.html", q},
                {2, "购买须知", "vip.html", "setqq('555')"},
                {1, "用户协议", "user_agreement.html", q},
                {null, "隐私政策", "privacy_policy.html", q}};
        for (Object[] c : cases) {
            Intent in = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class);
            if (c[0] != null) in.putExtra("type", (Integer) c[0]);
            PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class, in).setup().get();
            WebView web = a.findViewById(R.id.webView);
            assertEquals("type " + c[0], c[1], ((QMUITopBarLayout) a.findViewById(R.id.top_bar)).getTitleView().getText().toString());
            assertEquals("type " + c[0], "file:///android_asset/" + c[2], shadowOf(web).getLastLoadedUrl());
            // The shadow WebView only records URLs and does not load them, so onPageFinished is
            // called by hand to make the page client evaluate its script.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals("type " + c[0], c[3], shadowOf(web).getLastEvaluatedJavascript());
        }
    }
}
