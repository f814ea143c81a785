/*
 * Robolectric tests of EditvActivity's tools against a real 2-second 160x120 clip that ffmpeg
 * makes once per class, with ffprobe reading back each exported file. open starts the editor
 * through its companion start from a plain host activity and fires the prepared listener with the
 * clip's size. tool clicks an entry in the tool list and waits for its panel, and played waits for
 * the export and checks that the file went to PictureVideoPlayActivity from Movies/<app_name>.
 * Each test runs as a VIP in ad-free mode.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirevik.screen.recording.activity.EditvActivity;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.entity.MediaModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserSession;
import com.luck.picture.lib.PictureVideoPlayActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Shared by all tests; deleteOnExit removes it when the JVM ends.
     */
    private static File input;
    /**
     * Controller of the most recent open, kept so a test can recreate that editor.
     */
    private static ActivityController<EditvActivity> editor;

    @BeforeClass
    public static void makeInput() throws Exception {
        input = File.createTempFile("src", ".mp4");
        input.deleteOnExit();
        // lavfi testsrc generates a 2 s, 25 fps, 160x120 pattern; -nostdin keeps ffmpeg from
        // reading input, and -y overwrites the empty file createTempFile already made.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=25", "-pix_fmt", "yuv420p", input.getPath()).start();
        // Exit code 0 is required, so these tests need ffmpeg and ffprobe on the PATH.
        assertEquals("ffmpeg made the input", 0, p.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Ad-free mode plus a VIP user lets tool clicks act without ad or VIP dialogs.
        AdConfig.isAdFree = true;
        User vip = new User();
        vip.setIsVip(1);
        UserSession.getInstance().saveUser(vip);
    }

    @Test
    public void editorToolsSaveAndPlay() throws Exception {
        EditvActivity a = open(input.getPath());
        View play = a.findViewById(R.id.btnPlay);
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.video_view));
        play.performClick();
        assertEquals("playing", ShadowVideoView.START, video.getCurrentVideoState());
        // While playing, the play button shows the stop icon.
        assertEquals(R.mipmap.stop_icon, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals("paused", ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // trim: right handle dragged to 60% of 2 s
        tool(a, 0);
        View bar = a.findViewById(R.id.video_crop);
        float hw = 12 * a.getResources().getDisplayMetrics().density;
        // Grabs the right handle at the middle of its outer strip and drops it at 60% of the
        // track; over the 2000 ms span that is 1200 ms.
        drag(bar, bar.getWidth() - hw / 2, hw + (bar.getWidth() - 2 * hw) * 0.6f);
        // The end label shows whole seconds, so 1.2 s reads 00:01.
        assertEquals("00:01", ((TextView) a.findViewById(R.id.tv_end_time)).getText().toString());
        a.findViewById(R.id.iv_confirm).performClick();
        // Allows 0.15 s either way for frame and container rounding.
        assertEquals(1.2, Double.parseDouble(probe(played(a)).getProperty("duration")), 0.15);

        a = open(input.getPath());
        tool(a, 1);
        // Confirms with the preset selected at start.
        a.findViewById(R.id.iv_confirm).performClick();
        assertTrue("cropped", new File(played(a)).length() > 0);

        a = open(input.getPath());
        tool(a, 2);
        a.findViewById(R.id.btn_plus).performClick();
        a.findViewById(R.id.iv_confirm).performClick();
        // One step up from 1.0 gives 1.25x, and 2 s / 1.25 = 1.6 s.
        assertEquals("2 s at 1.25x", 1.6, Double.parseDouble(probe(played(a)).getProperty("duration")), 0.15);

        a = open(input.getPath());
        // Tool 3 needs no confirm, since the export starts on the click; swapped width and height
        // show a quarter turn.
        tool(a, 3);
        Properties rotated = probe(played(a));
        assertEquals("120x160", rotated.getProperty("width") + "x" + rotated.getProperty("height"));

        a = open(input.getPath());
        tool(a, 4);
        finished(a);
        // GIFs land under Pictures/<app_name> as img_*.gif.
        File[] gifs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name)).listFiles((d, n) -> n.startsWith("img_") && n.endsWith(".gif"));
        assertEquals("one GIF in Pictures/<app_name>", 1, gifs.length);
        Properties gif = probe(gifs[0].getPath());
        // The GIF is 320 px wide, twice the 160 px source.
        assertEquals("gif 320", gif.getProperty("codec_name") + " " + gif.getProperty("width"));

        // An empty path skips the prepared callback in open.
        a = open("");
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast());
        assertTrue("bad path closes the editor", a.isFinishing());
    }

    @Test
    public void speedStaysWithinQuarterToFour() {
        EditvActivity a = open(input.getPath());
        tool(a, 2);
        TextView num = a.findViewById(R.id.tvnum);
        a.findViewById(R.id.iv_confirm).performClick();
        // Confirming at the starting speed of 1.0 saves nothing and keeps the editor open.
        assertEquals("未修改，无需保存！", ShadowToast.getTextOfLatestToast());
        assertFalse("nothing saved at 1.0", a.isFinishing());
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.btn_minus).performClick();
        }
        assertEquals("lower bound", "0.25", num.getText().toString());
        // More clicks than needed to reach the top; the value must stop at 4.0.
        for (int i = 0; i < 16; i++) {
            a.findViewById(R.id.btn_plus).performClick();
        }
        assertEquals("upper bound", "4.0", num.getText().toString());
    }

    @Test
    public void cropPresetSelectionScalesViewToVideoPixels() throws Exception {
        // preset 1 is 1:1, preset 4 is 16:9; the 160x120 video shows in a larger view
        assertEquals("120x120", cropWith(1));
        assertEquals("160x90", cropWith(4));
    }

    @Test
    public void toolPanelsComeBackWithTheirHostAfterRecreation() {
        EditvActivity a = open(input.getPath());
        for (int i = 0; i < 3; i++) {
            tool(a, i);
        }
        a = editor.recreate().get();
        // Lets work posted during recreation run so the restored fragments attach.
        TestSupport.runUntil(() -> true);
        // One fragment per opened panel, tools 0 to 2, comes back with the recreated activity.
        assertEquals(3, a.getSupportFragmentManager().getFragments().size());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Closing every restored panel must hide their shared container.
            f.getView().findViewById(R.id.iv_close).performClick();
        }
        assertEquals(View.GONE, a.findViewById(R.id.fl_vedio_edit).getVisibility());
    }

    private String cropWith(int preset) throws Exception {
        EditvActivity a = open(input.getPath());
        tool(a, 1);
        RecyclerView rv = a.findViewById(R.id.rv);
        // Selected presets carry this colour and unselected ones white, both as SRC_ATOP filters.
        int selected = ContextCompat.getColor(a, R.color.croclor);
        assertEquals("first preset selected at start", tint(selected), tintOf(rv, 0));
        rv.getChildAt(preset).performClick();
        TestSupport.runUntil(() -> true);
        assertEquals("clicked preset selected", tint(selected), tintOf(rv, preset));
        assertEquals("first preset deselected", tint(0xFFFFFFFF), tintOf(rv, 0));
        View crop = a.findViewById(R.id.crop_view);
        // A view wider than the 160 px video means the export must scale the selection back to
        // video pixels.
        assertTrue("view larger than video", crop.getWidth() > 160);
        a.findViewById(R.id.iv_confirm).performClick();
        Properties p = probe(played(a));
        return p.getProperty("width") + "x" + p.getProperty("height");
    }

    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static Object tintOf(RecyclerView rv, int i) {
        return ((ImageView) rv.getChildAt(i).findViewById(R.id.iv_item_crop)).getColorFilter();
    }

    /** Opens the editor as the app does, then plays the host's part: the player prepared the 160x120 video. */
    private static EditvActivity open(String path) {
        // A plain activity launches the editor so the real start intent is captured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaModel m = new MediaModel();
        m.setPath(path);
        m.setDurationV(2000);
        EditvActivity.Companion.start(host, m);
        Intent i = shadowOf(host).getNextStartedActivity();
        editor = Robolectric.buildActivity(EditvActivity.class, i).setup();
        EditvActivity a = editor.get();
        if (!path.isEmpty()) {
            // Fires the prepared callback with a player that reports 160x120, the generated clip's
            // size.
            shadowOf((VideoView) a.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(new MediaPlayer() {
                @Override
                public int getVideoWidth() {
                    return 160;
                }

                @Override
                public int getVideoHeight() {
                    return 120;
                }
            });
        }
        TestSupport.runUntil(() -> true);
        return a;
    }

    private static void tool(EditvActivity a, int i) {
        ((RecyclerView) a.findViewById(R.id.recycler_edit)).getChildAt(i).performClick();
        View panel = a.findViewById(R.id.fl_vedio_edit);
        // Tools above index 2 open no panel; for the others it waits until the panel is visible
        // and laid out with some height.
        TestSupport.runUntil(() -> i > 2 || panel.getVisibility() == View.VISIBLE && panel.getHeight() > 0);
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Down, one move and up 50 ms apart on the vertical middle: a single jump from one x to
        // the other.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void finished(EditvActivity a) {
        TestSupport.runUntil(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
        // Passes only when no toast appeared, so the wait must have ended with the editor
        // finishing.
        assertEquals("no failure toast", null, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the export; returns the file handed to the player, checked to be in Movies/<app_name>. */
    private static String played(EditvActivity a) {
        finished(a);
        // The export is handed to PictureVideoPlayActivity, with its path in the videoPath extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureVideoPlayActivity.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra("videoPath"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                a.getString(R.string.app_name)), f.getParentFile());
        assertTrue("saved " + f, f.length() > 0);
        return f.getPath();
    }

    private static Properties probe(String path) throws Exception {
        // Reads the first video stream's codec and size plus the container duration; default=nw=1
        // prints bare key=value lines that Properties.load parses.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height:format=duration", "-of", "default=nw=1", path).start();
        Properties props = new Properties();
        props.load(p.getInputStream());
        // Waits for exit only after reading, so ffprobe is not left blocked on a full output pipe.
        p.waitFor();
        return props;
    }
}
