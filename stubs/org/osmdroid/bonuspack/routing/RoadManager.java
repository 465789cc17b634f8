package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

import java.util.ArrayList;

/**
 * Stands in for osmbonuspack's RoadManager (osmbonuspack is not served): finds the road through
 * waypoints and draws it.
 */
public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /**
     * A line along the road; empty for a null road, never null.
     */
    public static Polyline buildRoadOverlay(Road road) {
        Polyline line = new Polyline();
        if (road != null) line.setPoints(road.mRouteHigh);
        return line;
    }
}
