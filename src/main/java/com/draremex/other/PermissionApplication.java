package com.draremex.other;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for a set of runtime permissions and tells a listener whether all were granted. The
 * activity forwards its onRequestPermissionsResult to getRequestPermissionsResult.
 */
public class PermissionApplication {

    /** Request code of the permission request made here. */
    public static final int REQUEST_CODE = 7301;

    private final String[] permissions;
    private OnPermissionListener listener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] permissionsDenied);
    }

    public PermissionApplication(String[] permissions, Activity activity) {
        this.permissions = permissions;
    }

    /** Calls onPermissionGranted at once when all are held; otherwise asks for the missing ones. */
    public void getCheckPermission(Activity activity, OnPermissionListener listener) {
        this.listener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Handles the answer to the request; an empty answer (request cancelled) is a denial. */
    public void getRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (grantResults.length == 0) denied.addAll(Arrays.asList(this.permissions));
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
