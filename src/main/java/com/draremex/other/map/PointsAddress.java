package com.draremex.other.map;

import android.graphics.drawable.Drawable;

import com.draremex.data.Global_vars;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The order points of the orders map, one marker per order id. The caller adds a new point's
 * marker (get) to the map; remove takes it off again.
 */
public class PointsAddress {
    List<Marker> markers = new ArrayList<>();

    public PointsAddress(Global_vars gv) {
    }

    public int size() {
        return markers.size();
    }

    public Overlay get(int index) {
        return markers.get(index);
    }

    /**
     * The order id of the point at index.
     */
    public String getId(int index) {
        return markers.get(index).getId();
    }

    /**
     * The index of the point of order id, or -1.
     */
    public int getIndex(String id) {
        for (int i = 0; i < markers.size(); i++) if (markers.get(i).getId().equals(id)) return i;
        return -1;
    }

    /**
     * A marker for order id at point, titled with label and name, described by text and comment.
     * type is the point kind the icon was chosen for.
     */
    public void addPoint(MapView map, String id, String label, String name, String text, String comment,
                         Drawable icon, String type, GeoPoint point) {
        Marker marker = new Marker(map);
        marker.setId(id);
        marker.setTitle((label + " " + name).trim());
        marker.setSnippet(text);
        marker.setSubDescription(comment);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        markers.add(marker);
        update(id, icon, type, point);
    }

    public void update(String id, Drawable icon, String type, GeoPoint point) {
        Marker marker = markers.get(getIndex(id));
        marker.setIcon(icon);
        marker.setPosition(point);
    }

    public void remove(int index, MapView map) {
        map.getOverlays().remove(markers.remove(index));
    }
}
