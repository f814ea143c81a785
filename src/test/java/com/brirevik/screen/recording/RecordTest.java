/*
 * Robolectric tests of MainActivity's record button. A tap shows a VIP gate dialog, and its ad
 * button leads to a capture-consent request aimed at com.android.systemui. An accepted result
 * starts recording: the stop icon, a notification and a running timer. A second tap saves an mp4
 * under Movies/<app_name>, scans it and resets the button. A refused result leaves the button
 * idle.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.brirevik.screen.recording.activity.MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private MainActivity main;
    private ImageButton rec;

    @Before
    public void launch() throws Exception {
        TestSupport.resetApp();
        // host: shared storage with all-files access
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rec = main.findViewById(R.id.btnRecord);
    }

    /** Taps record, passes the VIP gate by its ad button; returns the capture consent request. */
    private Intent tapAndPassGate() {
        // Each call consumes the gate dialog and the started-for-result intent, so a second call
        // proves the whole flow runs again.
        rec.performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue("VIP gate shown", gate != null && gate.isShowing());
        gate.findViewById(R.id.showAd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("capture consent asked", "com.android.systemui", consent.getComponent().getPackageName());
        return consent;
    }

    /**
     * The button's state is read from the resource its drawable was made from: start_lz means
     * idle, stop_lz means recording.
     */
    private int icon() {
        return shadowOf(rec.getDrawable()).getCreatedFromResId();
    }

    private List<Notification> notes() {
        return shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void recordsScreenIntoMovies() {
        shadowOf(main).receiveResult(tapAndPassGate(), Activity.RESULT_OK, new Intent());
        assertEquals(R.mipmap.stop_lz, icon());
        Notification n = notes().get(0);
        assertEquals(main.getString(R.string.service_start), n.extras.getString(Notification.EXTRA_TITLE));
        // host: the window is on screen, so the timer ticks
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // 3,500 ms of looper time gives three whole seconds, shown as "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", ((TextView) main.findViewById(R.id.cTime)).getText().toString());

        rec.performClick();
        // Saving completes asynchronously; the success toast marks the end.
        TestSupport.runUntil(() -> "录屏已保存！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.start_lz, icon());
        assertEquals("notification gone", 0, notes().size());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), main.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        // The name must be "vid_", eight digits, "_", six digits, then ".mp4", and the file must
        // not be empty.
        assertTrue(saved[0].getName(), saved[0].getName().matches("vid_\\d{8}_\\d{6}\\.mp4") && saved[0].length() > 0);
        assertTrue("scanned", ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void refusedConsentResets() {
        shadowOf(main).receiveResult(tapAndPassGate(), Activity.RESULT_CANCELED, null);
        assertEquals(R.mipmap.start_lz, icon());
        assertEquals("no notification", 0, notes().size());
        // After a refusal, a new tap shows the gate and asks for consent again.
        tapAndPassGate(); // the next tap starts again
    }
}
