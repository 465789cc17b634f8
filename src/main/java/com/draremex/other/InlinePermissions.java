/*
 * Checks whether the app may draw over other apps, which always holds below Android M. When it may
 * not, and a matching settings screen exists, checkInlinePermissions shows a dialog whose OK
 * button opens that screen for this package.
 */
package com.draremex.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

import taxi_905.drive.R;

public final class InlinePermissions extends ContextWrapper {

    /**
     * Returned to the activity's onActivityResult when the settings screen closes.
     */
    public final static int REQUEST_CODE_OK = 981;

    public InlinePermissions(Context base) {
        super(base);
    }

    public boolean isCanDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext());
    }

    public boolean checkInlinePermissions(Activity activity) {
        if (isCanDrawOverlays()) return true;

        final Intent overlay_permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
        if (isCallable(overlay_permission)) {
            // The dialog uses this wrapper as its context, so the base context must be able to
            // show windows, such as an Activity.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.permission_draw_above_other_apps)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivityForResult(overlay_permission, REQUEST_CODE_OK);
                            } catch (Exception exception) {
                                Log.e("InlinePermissions", "Error: " + exception.getMessage());
                            }
                        }
                    }).show();
        }
        // Also false when the dialog is shown, because the user's choice arrives later.
        return false;
    }

    /**
     * With no activity able to handle the intent, no dialog appears.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
