/*
 * Builds lists of MediaModel from the MediaStore video table or from the video files of one
 * folder. Each load runs on a new plain thread and fills every model through create. deliver then
 * hands the list to the callback on the main looper, and the list is empty when nothing is found.
 * Folder loads filter by extension and read each duration from the file, while MediaStore loads
 * take duration and size from the table.
 */
package com.brirevik.screen.recording.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.brirevik.screen.recording.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Loads video lists off the main thread and hands them back on it.
 */
public class VideoLoader {

    public interface VideoLoadCallback {
        void onLoaded(ArrayList<MediaModel> videos);
    }

    /**
     * Matched against the lower-cased text after the last dot of a file name.
     */
    private static final String[] EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "mov", "avi"};

    /**
     * Every video MediaStore knows, newest first.
     */
    public static void loadVideos(Context context, VideoLoadCallback callback) {
        // Only the application context is kept by the thread, not the caller's activity.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};
            // Sorted by DATE_ADDED, newest first. query may return null, which the loop checks,
            // and try-with-resources closes the cursor.
            try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                while (c != null && c.moveToNext()) {
                    // Column indexes follow the order of columns: path, name, duration in ms, size
                    // in bytes.
                    list.add(create(app, c.getString(0), c.getString(1), c.getLong(2), c.getLong(3)));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            deliver(callback, list);
        }).start();
    }

    /**
     * The video files of one folder, newest first.
     */
    public static void loadVideosInDirectory(Context context, String dir, VideoLoadCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // Keeps only regular files with a listed extension; listFiles returns null when dir is
            // missing or not a folder.
            File[] files = new File(dir).listFiles(f -> f.isFile() && isVideo(f.getName()));
            if (files != null) {
                // Comparing y to x reverses the order, so the latest modification comes first.
                Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
                for (File f : files) {
                    // Each duration is read from the file itself, one file after another, on this
                    // thread.
                    list.add(create(app, f.getAbsolutePath(), f.getName(), readDuration(f.getAbsolutePath()), f.length()));
                }
            }
            deliver(callback, list);
        }).start();
    }

    private static boolean isVideo(String name) {
        // A name with no dot gives lastIndexOf -1, so the whole name is tested. "clip.MP4" yields
        // "mp4".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Arrays.asList(EXTENSIONS).contains(ext);
    }

    /**
     * Duration in ms, 0 if the file can't be read.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is text in milliseconds; missing metadata gives 0.
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Errors from release are ignored, so the duration already computed is still
                // returned.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static MediaModel create(Context context, String path, String name, long duration, long size) {
        MediaModel m = new MediaModel();
        m.setPath(path);
        m.setName(name);
        m.setDurationV(duration);
        // Both the raw milliseconds and their text are stored: 65000 gives "01:05".
        m.setDuration(DurationFormatter.format(duration));
        // The byte count becomes display text in the device's units.
        m.setSize(Formatter.formatFileSize(context, size));
        return m;
    }

    private static void deliver(VideoLoadCallback callback, ArrayList<MediaModel> list) {
        // Posting to the main looper makes onLoaded run on the UI thread, though the list was
        // built on a worker.
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(list));
    }
}
