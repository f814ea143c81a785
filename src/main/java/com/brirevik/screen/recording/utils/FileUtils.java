/*
 * Static helpers for files: make folders, copy, delete and rename by path, share one file through
 * a content URI, and list the crop presets. Each method stands alone. createDirectory, copyFile
 * and deleteFile report failure as false, renameFile as "", and copyFile catches its I/O errors.
 */
package com.brirevik.screen.recording.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brirevik.screen.recording.R;
import com.edmodo.cropper.e.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first so an existing folder returns true; mkdirs also creates
        // missing parents. A path that is a plain file fails both checks.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String from, String to) {
        // try-with-resources closes both streams, and FileOutputStream truncates an existing
        // destination.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks, writing only the n bytes actually read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false when the file is missing or can't be removed; a non-empty folder is not
        // deleted.
        return new File(path).delete();
    }

    /**
     * Renames within the same folder. Returns the new path, or "" when it fails.
     */
    public static String renameFile(String path, String newName) {
        File file = new File(path);
        File target = new File(file.getParentFile(), newName);
        // An existing target is refused first, so renameTo never replaces another file.
        if (target.exists() || !file.renameTo(target)) {
            return "";
        }
        return target.getAbsolutePath();
    }

    public static void shareFile(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match the FileProvider
        // registered under that authority; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        context.startActivity(chooser);
    }

    /**
     * Crop presets: free first, then the fixed ratios.
     */
    public static List<a> getAspectRatios() {
        List<a> list = new ArrayList<>();
        // The first entry is built from zeros and false. Each row below passes its three ints in
        // order, with true.
        list.add(new a(0, 0, R.mipmap.crop_free, false));
        int[][] ratios = {{1, 1, R.mipmap.crop_1_1}, {4, 3, R.mipmap.crop_4_3}, {3, 4, R.mipmap.crop_3_4}, {16, 9, R.mipmap.crop_16_9}, {9, 16, R.mipmap.crop_9_16}};
        for (int[] r : ratios) {
            list.add(new a(r[0], r[1], r[2], true));
        }
        return list;
    }
}
