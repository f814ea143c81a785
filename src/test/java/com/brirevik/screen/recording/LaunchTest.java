/*
 * Robolectric tests of app start-up. StartActivity shows a consent dialog. LauncherActivity then
 * restores the saved user, fetches the support QQ number and the ad config, shows a splash ad
 * unless ad-free, and opens MainActivity. Each test starts from TestSupport.resetApp(), and
 * TestSupport's server runs for the whole class. The ad-config test replaces that server with its
 * own loopback HttpServer, which answers from a script so retries can be counted and the ad-free
 * flag checked after each launch.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.brirevik.screen.recording.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.brirevik.screen.recording.activity.LauncherActivity;
import com.brirevik.screen.recording.activity.MainActivity;
import com.brirevik.screen.recording.activity.StartActivity;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.ads.AdSdkHelper;
import com.brirevik.screen.recording.user.KefuConfig;
import com.brirevik.screen.recording.user.UserSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    @Before
    public void reset() throws Exception {
        TestSupport.resetApp();
    }

    /**
     * Pops the next started intent from the shadow's queue, so a second call sees the activity
     * started after it; it throws a NullPointerException if nothing was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Three launches share one app state. A refusal finishes StartActivity, opens nothing and is
     * not remembered. Agreeing opens LauncherActivity. The third launch then skips the dialog
     * entirely.
     */
    @Test
    public void consentOnFirstLaunchOnlyThenLauncher() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("consent shown on first launch", dialog.isShowing());
        dialog.findViewById(R.id.btn_privacy_disagree).performClick();
        assertTrue("disagree closes", start.isFinishing());
        assertNull("disagree opens nothing", shadowOf(start).getNextStartedActivity());

        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue("asked again after a refusal", dialog.isShowing());
        dialog.findViewById(R.id.btn_privacy_agree).performClick();
        assertEquals(LauncherActivity.class.getName(), next(start));
        assertTrue(start.isFinishing());

        // Clears the remembered dialog, so the null check below proves the third launch built no
        // dialog and did not just see the earlier one.
        ShadowDialog.reset();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull("no consent once agreed", ShadowDialog.getLatestDialog());
        assertEquals(LauncherActivity.class.getName(), next(start));
    }

    @Test
    public void splashLoadsConfigSupportQqAndUserThenAdThenMain() {
        // Emptied first so the wait at the end can only pass once this launch has fetched the
        // number again.
        KefuConfig.kefuQq = "";
        // commit() writes synchronously, so the saved user is in place before the launcher reads
        // the session during setup().
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", 0).edit()
                .putString("user", "{\"username\":\"amy\",\"isVip\":1}").commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("saved user loaded", "amy", UserSession.getInstance().getUser().getUsername());
        ViewGroup splash = launcher.findViewById(R.id.splash_container);
        // The looper is pumped until the splash ad view is attached; MainActivity must not have
        // been started yet at that point.
        runUntil(() -> splash.getChildCount() > 0);
        assertNull("Main waits for the splash ad", shadowOf(launcher).peekNextStartedActivity());
        runUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(launcher));
        assertTrue(launcher.isFinishing());
        assertFalse("channel value 1.1 keeps ads", AdConfig.isAdFree);
        // The support number arrives asynchronously, possibly after MainActivity is already
        // started.
        runUntil(() -> !KefuConfig.kefuQq.isEmpty());
        assertEquals("123456789", KefuConfig.kefuQq);
    }

    /**
     * Each case is (adFreeBefore, expected tries, expected ad-free, scripted answers). First case:
     * 500, 500, then huawei "1.2" gives 3 tries and ad-free. Second case: three 500s give 3 tries
     * with no fourth, and ads stay on. Third case: with huawei at "1.1", ad-free is switched off
     * even though xiaomi is "1.2". Fourth case: code 0 leaves the earlier mode unchanged. The
     * shared server is stopped for these launches and restarted in finally.
     */
    @Test
    public void configThreeTriesAndAdFreeOnlyForChannelValue12() throws Exception {
        TestSupport.stopServer();
        try {
            assertLaunch("two failures, then 1.2: ad-free", false, 3, true, null, null, "{\"code\":200,\"obj\":{\"huawei\":\"1.2\"}}");
            assertLaunch("three failures: no fourth try, ads", false, 3, false, null, null, null);
            assertLaunch("another channel's 1.2 turns ad-free off", true, 1, false, "{\"code\":200,\"obj\":{\"huawei\":\"1.1\",\"xiaomi\":\"1.2\"}}");
            assertLaunch("non-200 keeps the mode", true, 1, true, "{\"code\":0,\"obj\":{\"huawei\":\"1.1\"}}");
        } finally {
            TestSupport.startServer();
        }
    }

    /** Plays the backend: answers the ad-config requests in order (null = HTTP 500). */
    private void assertLaunch(String what, boolean adFreeBefore, int tries, boolean adFree, String... answers) throws Exception {
        // LinkedList accepts null elements, which mark a 500 answer; poll() on an empty queue also
        // yields null, so any extra try gets a 500.
        Queue<String> queue = new LinkedList<>(Arrays.asList(answers));
        AtomicInteger count = new AtomicInteger();
        // Binds to the port of the app's own api_base_url, so the launcher's requests reach this
        // server.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer = null;
            // Only requests whose body carries this app's key are counted and answered from the
            // script; every other request gets an empty 500.
            if (body.contains("key=" + AdConfig.getAppId())) {
                count.incrementAndGet();
                answer = queue.poll();
            }
            // A length of 0 selects chunked encoding, so a body of any size, or none, can follow.
            ex.sendResponseHeaders(answer == null ? 500 : 200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            // Seeds the flag with the mode assumed left over from an earlier run.
            AdConfig.isAdFree = adFreeBefore;
            Field sdkStarted = AdSdkHelper.class.getDeclaredField("initialized");
            sdkStarted.setAccessible(true);
            sdkStarted.set(null, false); // a new process: only the launcher starts the ad SDK
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Blocks until MainActivity is started, which happens only after the config tries and
            // any splash ad.
            runUntil(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            Intent main = shadowOf(launcher).getNextStartedActivity();
            assertEquals(what, MainActivity.class.getName(), main.getComponent().getClassName());
            // Only the ad-free cases run MainActivity through create and destroy, so their flag is
            // read after Main's teardown.
            if (adFree) Robolectric.buildActivity(MainActivity.class, main).setup().destroy(); // leaving the app
            assertEquals(what + ": tries", tries, count.get());
            assertEquals(what + ": ad-free", adFree, AdConfig.isAdFree);
            // A child in the splash container means an ad was shown; it must appear exactly when
            // ads are on.
            assertEquals(what + ": splash ad shown", !adFree, ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount() > 0);
        } finally {
            // Stops without delay so the port is free for the next call or the restart in finally.
            server.stop(0);
        }
    }
}
