/*
 * Robolectric tests of PickerVideoActivity's single-choice video grid and its confirm button.
 * HostMediaStore is registered under MediaStore's authority and answers every query with two
 * videos. The setup grants storage permissions, builds the picker and waits until both rows are
 * bound. Taps idle the main looper so posted UI updates are visible to the checks.
 */
package com.brirevik.screen.recording;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brirevik.screen.recording.activity.*;
import com.brirevik.screen.recording.entity.MediaModel;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private PickerVideoActivity picker;
    private RecyclerView grid;
    private View ok;

    /** host: MediaStore's video table with two entries. */
    public static class HostMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            for (int i = 1; i <= 2; i++) {
                // Durations are i × 61 s: row 1 gets 61,000 ms ("01:01") and row 2 gets 122,000 ms
                // ("02:02").
                c.newRow().add(Media.DATA, "/sdcard/DCIM/v" + i + ".mp4").add(Media.DISPLAY_NAME, "v" + i + ".mp4")
                        .add(Media.DURATION, i * 61_000L).add(Media.SIZE, 1000L);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void open() throws Exception {
        TestSupport.resetApp();
        // The provider and permissions are set up before the activity is built, so its first load
        // finds them.
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker = Robolectric.buildActivity(PickerVideoActivity.class).setup().get();
        grid = picker.findViewById(R.id.recycler_picker_video);
        ok = picker.findViewById(R.id.ib_picker_video);
        TestSupport.runUntil(() -> grid.getChildCount() == 2);
    }

    private void tap(int i) {
        grid.getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The check-mark view iv_item2 is visible only on the selected row.
     */
    private boolean marked(int i) {
        return grid.getChildAt(i).findViewById(R.id.iv_item2).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickOpensEditor() {
        // Checks the second row's time: 122,000 ms formatted as minutes and seconds.
        assertEquals("02:02", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("confirm hidden", View.GONE, ok.getVisibility());
        tap(1);
        assertEquals("confirm shown", View.VISIBLE, ok.getVisibility());
        ok.performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditvActivity.class.getName(), edit.getComponent().getClassName());
        // Confirm passes the selected row's path in a serialized MediaModel and finishes the
        // picker.
        assertEquals("/sdcard/DCIM/v2.mp4", ((MediaModel) edit.getSerializableExtra("MediaModel")).getPath());
        assertTrue(picker.isFinishing());
    }

    /**
     * Only one row is marked at a time. Tapping the marked row again clears the selection and
     * hides confirm.
     */
    @Test
    public void tapSelectsMovesAndDeselects() {
        tap(0);
        assertTrue(marked(0));
        tap(1);
        assertTrue("selection moved", marked(1) && !marked(0));
        assertEquals(View.VISIBLE, ok.getVisibility());
        tap(1);
        assertFalse("deselected", marked(0) || marked(1));
        assertEquals("confirm hidden again", View.GONE, ok.getVisibility());
    }
}
