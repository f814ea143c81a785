/*
 * Small media helpers: a timestamp file name, removal of a path's row from the MediaStore video or
 * image table, and a scan request that adds a file to MediaStore.
 */
package com.brirevik.screen.recording.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileUtils {

    public static String getTimestampName() {
        // Local time to the second in yyyyMMdd_HHmmss, so two calls within the same second return
        // the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static void deleteVideo(Context context, String path) {
        deleteEntry(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static void deleteImage(Context context, String path) {
        deleteEntry(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static void deleteEntry(Context context, Uri uri, String path) {
        // Matches on the DATA column, so only rows whose stored path equals path exactly are
        // removed.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }

    /**
     * Asks the media scanner to index the file so the gallery lists it.
     */
    public static void scanFile(Context context, String path) {
        // A null MIME array lets the scanner infer the type from the extension. No completion
        // callback is given, so the call returns before indexing finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
