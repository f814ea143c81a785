package com.brirevik.screen.recording;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirevik.screen.recording.ads.AdBaseActivity;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.ads.AdManager;
import com.brirevik.screen.recording.ads.AdSdkHelper;
import com.brirevik.screen.recording.user.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the server stand-in, the main looper run until a condition holds, the app's static state reset. */
public final class TestSupport {
    private static StandInServer server;

    private TestSupport() {
    }

    /** Starts the server stand-in on the port the app's settings name; call from @BeforeClass, with stopServer from @AfterClass. */
    public static StandInServer startServer() throws Exception {
        server = StandInServer.start(18765);
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper (advancing its clock 100 ms a step) until done holds; fails after 20 s of real time. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Static state a new process would start with: ads on, counters at zero, logged out, a fresh EventBus. */
    public static void resetApp() throws Exception {
        AdConfig.isAdFree = false;
        AdConfig.adsEnabled = true;
        AdConfig.adCounter = 0;
        AdBaseActivity.adOwnerName = null;
        AdSdkHelper.init();
        AdManager.getInstance().release();
        UserSession.getInstance().logout();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
