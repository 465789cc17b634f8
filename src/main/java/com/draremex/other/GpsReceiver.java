/*
 * On each broadcast it receives, asks LocationManager whether the GPS provider is enabled, and
 * reports turnedOn or turnedOff to the callback given at construction.
 */
package com.draremex.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GpsReceiver extends BroadcastReceiver {

    private final LocationCallBack locationCallBack;

    public GpsReceiver(LocationCallBack locationCallBack) {
        this.locationCallBack = locationCallBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads the current provider state, not the intent's contents.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) locationCallBack.turnedOn();
        else locationCallBack.turnedOff();
    }

    public interface LocationCallBack {
        void turnedOn();
        void turnedOff();
    }
}
