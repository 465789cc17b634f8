package com.draremex.other;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether positions may be faked: the "allow mock locations" developer setting (before
 * Android 6, later the setting is gone) or a fix that comes from a mock provider.
 */
public class MockLocationUtils {

    public static boolean isMockLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return false;
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static boolean isMockLocation(Location location) {
        if (location == null) return false;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }
}
