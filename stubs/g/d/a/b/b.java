/*
 * Stand-in for the screen recorder library (unknown, kept under its callers' names). A device stand-in:
 * asks for capture consent like the real one, and on stop writes a real video of the recorded length
 * (ffmpeg test pattern) into the cache dir.
 */
package g.d.a.b;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class b {
    private static final int REQUEST_CODE = 1001;
    private static final int NOTIFICATION_ID = 1;
    private static b instance;

    private g.d.a.a.a provider;
    private g.d.a.a.b listener;
    private Context context;
    /** elapsedRealtime at start, 0 when not recording. */
    private long startedAt;

    public static synchronized b e() {
        if (instance == null) instance = new b();
        return instance;
    }

    public void f(g.d.a.a.a provider) {
        this.provider = provider;
    }

    public void g(g.d.a.a.b listener) {
        this.listener = listener;
    }

    /** Asks the user for screen capture consent; the answer arrives in the activity's onActivityResult. */
    public void h(Activity activity) {
        context = activity.getApplicationContext();
        MediaProjectionManager m = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(m.createScreenCaptureIntent(), REQUEST_CODE);
    }

    /** Starts recording once consent was given. */
    public void d(int requestCode, int resultCode, Intent data, boolean audio, boolean notify) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return;
        startedAt = SystemClock.elapsedRealtime();
        if (context != null && provider != null) notifications().notify(NOTIFICATION_ID, provider.a());
    }

    /** Drops a refused start. */
    public void i() {
        startedAt = 0;
    }

    /** Stops recording; the file reaches the listener on the main thread. */
    public void j(Activity activity) {
        if (startedAt == 0) return;
        context = activity.getApplicationContext();
        notifications().cancel(NOTIFICATION_ID);
        float seconds = Math.max(1f, (SystemClock.elapsedRealtime() - startedAt) / 1000f);
        File out = new File(context.getCacheDir(), "rec_" + System.currentTimeMillis() + ".mp4");
        startedAt = 0;
        final g.d.a.a.b l = listener;
        new Thread(() -> {
            try {
                Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
                        String.format(Locale.US, "testsrc=duration=%.2f:size=320x240:rate=25", seconds),
                        "-pix_fmt", "yuv420p", out.getAbsolutePath()).inheritIO().start();
                if (p.waitFor() == 0 && l != null) new Handler(Looper.getMainLooper()).post(() -> l.b(out));
            } catch (Exception e) {
                Log.e("ScreenRecorder", "writing the recording failed", e);
            }
        }, "screen-recorder").start();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
