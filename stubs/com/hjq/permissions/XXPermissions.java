/* Stand-in for XXPermissions (com.hjq:xxpermissions, not served): checks permissions with the system and
   asks for the missing ones through a headless fragment (PermissionFragment). */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    static final String MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    private static boolean scopedStorage;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static void setScopedStorage(boolean scoped) {
        scopedStorage = scoped;
    }

    public XXPermissions permission(String... names) {
        for (String p : names) if (!permissions.contains(p)) permissions.add(p);
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] g : groups) permission(g);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = denied(context, permissions);
        if (denied.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
        } else {
            // This cast needs a FragmentActivity context; the library finds the activity behind
            // any context that wraps one.
            PermissionFragment.start((FragmentActivity) context, new ArrayList<>(permissions), callback);
        }
    }

    public static boolean isGranted(Context context, String... names) {
        return denied(context, Arrays.asList(names)).isEmpty();
    }

    /** Opens the app's details page in the system settings. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        // The permissions argument is ignored: this stub always opens the app details page,
        // whereas the library picks the settings page that fits the given permissions, such as the
        // all-files-access page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    static List<String> denied(Context context, List<String> names) {
        List<String> out = new ArrayList<>();
        for (String p : names) if (!granted(context, p)) out.add(p);
        return out;
    }

    static boolean granted(Context context, String p) {
        if (MANAGE.equals(p)) {
            return Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager()
                    : granted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }
}
