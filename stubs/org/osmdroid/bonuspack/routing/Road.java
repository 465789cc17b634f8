package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stands in for osmbonuspack's Road (osmbonuspack is not served, and no routing server can be
 * had): the road through the given waypoints as straight legs, with its length.
 */
public class Road {
    /**
     * The points of the road.
     */
    public ArrayList<GeoPoint> mRouteHigh;
    /**
     * Length in km.
     */
    public double mLength;

    public Road(ArrayList<GeoPoint> waypoints) {
        mRouteHigh = new ArrayList<>(waypoints);
        for (int i = 1; i < mRouteHigh.size(); i++)
            mLength += mRouteHigh.get(i - 1).distanceToAsDouble(mRouteHigh.get(i)) / 1000;
    }
}
