package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stands in for osmbonuspack's OSRM road manager: no routing server can be had, so the road is
 * the straight legs between the waypoints.
 */
public class OSRMRoadManager extends RoadManager {

    public OSRMRoadManager(Context context) {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        return new Road(waypoints);
    }
}
