/* Stand-in for XXPermissions' request fragment (com.hjq:xxpermissions, not served): a headless fragment that
   opens the all-files-access settings page for MANAGE_EXTERNAL_STORAGE, asks for the missing runtime
   permissions, then reports to the callback and removes itself. */
package com.hjq.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {
    private List<String> permissions;
    private OnPermissionCallback callback;
    private boolean askedManage, askedRuntime;
    /**
     * Asks through the Activity Result API, unlike XXPermissions' own fragment, which calls
     * requestPermissions and waits in onRequestPermissionsResult; the launchers are fields because
     * androidx only allows registering them before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> runtime = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> next());
    private final ActivityResultLauncher<Intent> settings = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> next());

    static void start(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment f = new PermissionFragment();
        f.permissions = permissions;
        f.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(f, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // recreated by the system without its request: nothing to report to
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            next();
        }
    }

    private void next() {
        List<String> denied = XXPermissions.denied(requireContext(), permissions);
        if (denied.remove(XXPermissions.MANAGE)) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (!askedManage) {
                    askedManage = true;
                    settings.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.fromParts("package", requireContext().getPackageName(), null)));
                    return;
                }
            } else {
                // before Android 11 all-files access means the two storage permissions
                for (String p : Permission.Group.STORAGE) {
                    if (!denied.contains(p) && !XXPermissions.granted(requireContext(), p)) denied.add(p);
                }
            }
        }
        if (!askedRuntime && !denied.isEmpty()) {
            askedRuntime = true;
            runtime.launch(denied.toArray(new String[0]));
            return;
        }
        finish();
    }

    private void finish() {
        List<String> denied = XXPermissions.denied(requireContext(), permissions);
        List<String> granted = new ArrayList<>(permissions);
        granted.removeAll(denied);
        boolean never = false;
        for (String p : denied) {
            if (!XXPermissions.MANAGE.equals(p) && !shouldShowRequestPermissionRationale(p)) never = true;
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        OnPermissionCallback cb = callback;
        callback = null;
        if (denied.isEmpty()) {
            cb.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) cb.onGranted(granted, false);
        cb.onDenied(denied, never);
    }
}
