package com.draremex.other.battery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Asks the user to leave the app out of battery optimisation, so the service keeps polling with
 * the screen off.
 */
public class PowerImp {

    private final Context context;

    public PowerImp(Context context) {
        this.context = context;
    }

    /**
     * Opens the system request when the app is still optimised and stores default-prefs
     * "power_ask" = true. Returns whether it asked.
     */
    public boolean isOptimizationAsk() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName())) return false;
        try {
            context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            return false;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("power_ask", true).apply();
        return true;
    }
}
