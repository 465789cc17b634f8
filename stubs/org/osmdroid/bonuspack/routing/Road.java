package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stands in for osmbonuspack's Road (osmbonuspack is not served, and no routing server can be
 * had): the road through the given waypoints as straight legs.
 */
public class Road {
    /**
     * The points of the road.
     */
    public ArrayList<GeoPoint> mRouteHigh;

    public Road(ArrayList<GeoPoint> waypoints) {
        mRouteHigh = new ArrayList<>(waypoints);
    }
}
