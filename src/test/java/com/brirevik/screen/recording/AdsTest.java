/*
 * Robolectric tests for the ad and VIP gating around MainActivity: the banner, the interstitial
 * request count, the dislike dialog and the order of login, VIP and action checks. Each test
 * starts from TestSupport.resetApp, builds MainActivity and drains the main looper. The static
 * AdConfig.isAdFree and AdConfig.adCounter switch ad-free mode and hold the request count. Actions
 * are judged by the next started activity, compared with the class of the system screen-capture
 * consent intent, and the private gate is called through reflection to try flag combinations
 * directly.
 */
package com.brirevik.screen.recording;

import static com.brirevik.screen.recording.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirevik.screen.recording.activity.MainActivity;
import com.brirevik.screen.recording.ads.AdBaseActivity;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.ads.AdDialogCloseEvent;
import com.brirevik.screen.recording.ads.AdManager;
import com.brirevik.screen.recording.ads.DislikeDialog;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipDialog;
import com.brirevik.screen.recording.user.UserSession;
import com.bytedance.sdk.openadsdk.FilterWord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Counted by onDismissed, only in the test that registers this instance on EventBus.
     */
    private int dismissedEvents;

    @Before
    public void reset() throws Exception {
        TestSupport.resetApp();
        ShadowEnvironment.addExternalDir("sdcard"); // a volume for isExternalStorageManager()
    }

    @Subscribe
    public void onDismissed(AdDialogCloseEvent e) {
        dismissedEvents++;
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains queued main-thread work so the banner and the first interstitial request are done
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String capture(Activity a) {
        // A recording start is expected to launch the consent screen, so tests compare with its
        // component class rather than a fixed name.
        return ((MediaProjectionManager) a.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent().getClassName();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started, letting tests assert that an action is still waiting.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Calls the gate that MainActivity's actions go through, with the given flags. */
    private static void gate(MainActivity main, boolean skipAdOnVip, boolean enableDeepFunctions) throws Exception {
        // The gate is private in AdBaseActivity, so it is looked up on that class and made
        // accessible; invoking it on main runs it as MainActivity's own call.
        Method showAdOrVipGate = AdBaseActivity.class.getDeclaredMethod("showAdOrVipGate", boolean.class, boolean.class);
        showAdOrVipGate.setAccessible(true);
        showAdOrVipGate.invoke(main, skipAdOnVip, enableDeepFunctions);
    }

    private static User user(int vip) {
        User u = new User();
        u.setUsername("amy");
        u.setIsVip(vip);
        return u;
    }

    @Test
    public void adsOnMainScreenGateVideoAndAdFreeMode() {
        MainActivity main = main();
        assertEquals("banner rendered", 1, ((ViewGroup) main.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals("start asks for an interstitial", 1, AdConfig.adCounter);
        main.findViewById(R.id.btnRecord).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue("VIP gate shown", gate instanceof VipDialog && gate.isShowing());
        gate.findViewById(R.id.showAd).performClick();
        assertNull("action waits for the full-screen video to close", next(main));
        // Peeking leaves the start queued so next can consume and check it.
        runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("video closed: recording asks consent", capture(main), next(main));

        AdConfig.isAdFree = true;
        // Clears recorded dialogs so getLatestDialog returns null unless the ad-free screen shows
        // one.
        ShadowDialog.reset();
        MainActivity free = main();
        assertEquals("no banner when ad-free", 0, ((ViewGroup) free.findViewById(R.id.bannerContainer)).getChildCount());
        // Still 1: the static counter carries over from the first screen and is not raised when
        // ad-free.
        assertEquals("no interstitial when ad-free", 1, AdConfig.adCounter);
        free.findViewById(R.id.btnRecord).performClick();
        assertNull("no gate when ad-free", ShadowDialog.getLatestDialog());
        assertEquals(capture(free), next(free));
    }

    @Test
    public void dislikeDialogListsLeafReasonsAndRemovesBanner() {
        MainActivity main = main();
        ViewGroup banner = main.findViewById(R.id.bannerContainer);
        // Clicking the rendered banner opens the dislike dialog.
        banner.getChildAt(0).performClick();
        DislikeDialog dialog = (DislikeDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FilterWord) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("second options replace their parent, in order",
                Arrays.asList("不感兴趣", "低俗", "虚假", "画面不适", "重复出现"), names);
        // Picks the fourth reason, index 3.
        shadowOf(list).performItemClick(3);
        assertFalse("picking a reason closes the dialog", dialog.isShowing());
        assertEquals("and removes the banner", 0, banner.getChildCount());
    }

    @Test
    public void interstitialAtCalls1And12And23WithAdCap10() {
        EventBus.getDefault().register(this);
        AdManager ads = AdManager.getInstance().setActivity(main());
        // Zeroes the count left at 1 by main(), so the calls below are numbered from 1.
        AdConfig.adCounter = 0;
        List<Integer> requested = new ArrayList<>();
        for (int call = 1; call <= 23; call++) {
            int before = dismissedEvents;
            ads.loadFullScreenAd();
            // A skipped call posts its dismissal at once, so a call that posts nothing
            // synchronously is one that requested an ad.
            if (dismissedEvents == before) {
                requested.add(call);
            }
        }
        // Requests fall 11 calls apart: each one is followed by ten skipped calls.
        assertEquals(Arrays.asList(1, 12, 23), requested);
        int posted = dismissedEvents;
        // Idling lets the three requested interstitials close and post their dismissals.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("each interstitial posts a dismissal when closed", posted + 3, dismissedEvents);
        AdConfig.isAdFree = true;
        ads.loadFullScreenAd();
        assertEquals("ad-free: no ad, dismissal posted", posted + 4, dismissedEvents);
        // The counter reads 1, as just after the request at call 23, so the ad-free call left it
        // unchanged.
        assertEquals("ad-free calls are not counted", 1, AdConfig.adCounter);
    }

    @Test
    public void gatesAskLoginThenVipThenAct() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.btnRecord).performClick();
        // Choosing to buy on the gate while logged out leads to the login hub.
        ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
        assertEquals("buy asks to log in first", MiddleActivity.class.getName(), next(main));
        // isVip 1 marks a VIP, and the next click starts capture without a dialog.
        UserSession.getInstance().saveUser(user(1));
        main.findViewById(R.id.btnRecord).performClick();
        assertEquals("a VIP skips the gate dialog", capture(main), next(main));

        AdConfig.isAdFree = true;
        UserSession.getInstance().logout();
        // Both flags true: in ad-free mode the gate asks for login, then VIP, before running the
        // action.
        gate(main, true, true);
        assertEquals("ad-free: login first", MiddleActivity.class.getName(), next(main));
        UserSession.getInstance().saveUser(user(0));
        gate(main, true, true);
        assertEquals("ad-free: then VIP", VipActivity.class.getName(), next(main));
        UserSession.getInstance().saveUser(user(1));
        gate(main, true, true);
        assertEquals("ad-free VIP: the action", capture(main), next(main));
        UserSession.getInstance().logout();
        // Both flags false: ad-free mode runs the action even when logged out.
        gate(main, false, false);
        assertEquals("ad-free, plain feature: the action without login", capture(main), next(main));
    }
}
