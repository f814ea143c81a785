/*
 * Robolectric tests of MulpActivity's list of recordings in App's Movies path. They cover the row
 * labels, the storage-denied empty state with its settings button, the play, cut, share and delete
 * actions, and renaming. recording() creates files of a chosen size and registers their duration
 * with the metadata shadow. The dialog helpers search the latest dialog's view tree by predicate
 * or text.
 */
package com.brirevik.screen.recording;

import static com.brirevik.screen.recording.TestSupport.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.brirevik.screen.recording.activity.*;
import com.brirevik.screen.recording.entity.MediaModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserSession;
import com.hjq.permissions.Permission;
import com.luck.picture.lib.PictureVideoPlayActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.*;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private MulpActivity list;
    private RecyclerView rows;

    @Before public void reset() throws Exception { TestSupport.resetApp(); }

    /**
     * setLength makes a file of exactly the given size without writing data. The duration is
     * registered under the same path the list later reads.
     */
    private static File recording(String name, long bytes, long ms) throws Exception {
        File f = new File(App.getInstance().getMoviesPath(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(bytes); }
        // host: the media framework reads the duration
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return f;
    }

    /**
     * Grants the storage group before building the activity, then waits until exactly one row is
     * bound.
     */
    private View openList() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        list = Robolectric.buildActivity(MulpActivity.class).setup().get();
        rows = list.findViewById(R.id.rv_xc);
        runUntil(() -> rows.getChildCount() == 1);
        return rows.getChildAt(0);
    }

    /**
     * Depth-first, parent before children; returns the first match, or null if none is found.
     */
    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    private static View inDialog(Predicate<View> p) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), p);
    }

    /**
     * contentEquals compares against any CharSequence, so styled text matches too.
     */
    private static View byText(String t) {
        return inDialog(v -> v instanceof TextView && t.contentEquals(((TextView) v).getText()));
    }

    /**
     * Taps the dialog button labelled "确定", then idles the looper so its effects land.
     */
    private static void clickOk() {
        byText("确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String empty(Activity a, int id) {
        return text(a.findViewById(R.id.empty_view), id);
    }

    @Test
    public void listsRecordings() throws Exception {
        recording("vid_1.mp4", 2_500_000, 65_000);
        View row = openList();
        assertEquals("vid_1.mp4", text(row, R.id.tv_name));
        assertEquals("时长:01:05", text(row, R.id.tv_time));
        // 2,500,000 bytes shows as "2.50 MB", so sizes are divided by 1,000,000. The 65,000 ms
        // duration shows as "01:05".
        assertEquals("大小:2.50 MB", text(row, R.id.tv_size));
        ImageView thumb = row.findViewById(R.id.iv_sp);
        runUntil(() -> thumb.getDrawable() != null);
        assertNotEquals("list shown", View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void deniedStateOpensSettingsThenShowsEmpty() {
        // Storage is not granted here, so setup() issues a permission request. It is answered
        // below with both entries denied.
        ActivityController<MulpActivity> c = Robolectric.buildActivity(MulpActivity.class).setup();
        MulpActivity a = c.get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        int no = PackageManager.PERMISSION_DENIED;
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{no, no});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未授予权限，无法访问媒体库！", empty(a, R.id.empty_view_title));
        assertEquals("打开权限", empty(a, R.id.empty_view_button));
        a.findViewById(R.id.empty_view_button).performClick();
        // The empty-state button opens this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // host: the user grants storage in settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        // Pausing and resuming after the grant makes the list load, and it shows the no-recordings
        // text.
        c.pause().resume();
        runUntil(() -> "暂无录屏".equals(empty(a, R.id.empty_view_title)));
    }

    @Test
    public void rowActions() throws Exception {
        File f = recording("vid_2.mp4", 1000, 3000);
        View row = openList();
        row.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PictureVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(f.getPath(), play.getStringExtra("videoPath"));

        row.findViewById(R.id.iv_cut).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditvActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(f.getPath(), ((MediaModel) edit.getSerializableExtra("MediaModel")).getPath());

        User vip = new User();
        // A VIP user is saved before sharing is tapped.
        vip.setIsVip(1);
        UserSession.getInstance().saveUser(vip);
        // host: Movies lies in the shared storage root, as on a device
        ShadowEnvironment.setExternalStorageDirectory(f.getParentFile().getParentFile().getParentFile().toPath());
        row.findViewById(R.id.iv_share).performClick();
        // The started intent wraps the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's "<package>.fileprovider" authority, and its path
        // ends in the file name.
        assertEquals(list.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.toString(), stream.getPath().endsWith("/vid_2.mp4"));

        row.findViewById(R.id.iv_del).performClick();
        // Delete asks for confirmation first; the file goes only after confirming.
        assertNotNull("delete confirm", byText("确认删除本视频？"));
        clickOk();
        assertFalse("deleted", f.exists());
        runUntil(() -> "暂无录屏".equals(empty(list, R.id.empty_view_title)));
    }

    @Test
    public void renameKeepsLowerCaseExtension() throws Exception {
        // The upper-case ".MP4" checks that a rename writes the extension as ".mp4".
        File f = recording("Clip.MP4", 1000, 3000);
        openList().findViewById(R.id.iv_edit).performClick();
        // Confirming empty input shows the empty-input toast and leaves the file untouched.
        clickOk();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue("empty name keeps the file", f.exists());
        ((EditText) inDialog(v -> v instanceof EditText)).setText("demo");
        clickOk();
        assertTrue("renamed", new File(f.getParent(), "demo.mp4").exists() && !f.exists());
        // The list reloads with the renamed file as its only row.
        runUntil(() -> rows.getChildCount() == 1 && "demo.mp4".equals(text(rows.getChildAt(0), R.id.tv_name)));
    }
}
