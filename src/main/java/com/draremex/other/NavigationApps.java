package com.draremex.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the navigator the driver chose (Google Maps, Yandex Navigator, Waze or CityGuide) with
 * the points of an order, and reads those points from an order's JSON route column.
 */
public class NavigationApps {

    /**
     * The navigators, in the order of R.array.navigation_apps.
     */
    public enum Apps {
        GOOGLE_MAPS("com.google.android.apps.maps"),
        YANDEX_NAVI("ru.yandex.yandexnavi"),
        WAZE("com.waze"),
        CITYGUIDE("cityguide.probki.net");

        final String packageName;

        Apps(String packageName) {
            this.packageName = packageName;
        }
    }

    public static class LatLng {
        public final double latitude;
        public final double longitude;

        public LatLng(double lat, double lon) {
            latitude = lat;
            longitude = lon;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }

    Context context;
    Apps app;
    List<LatLng> points = new ArrayList<>();

    public NavigationApps(Context context) {
        this.context = context;
    }

    /**
     * Whether the navigator is installed (starting a missing one tells the driver, see guideMe's caller).
     */
    public boolean checkPackage(Apps app) {
        try {
            context.getPackageManager().getPackageInfo(app.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The navigator and the route points; null points are left out.
     */
    public NavigationApps setDestination(Apps app, LatLng[] coordinates) {
        this.app = app;
        points.clear();
        for (LatLng point : coordinates) if (point != null) points.add(point);
        return this;
    }

    /**
     * Starts the navigator in a new task (the caller may be a plain Context). Google Maps and Waze
     * go to the first point, navigating at once when navigate is true; Yandex Navigator and
     * CityGuide get every point, the last one as the destination. Throws ActivityNotFoundException
     * when the navigator is missing.
     */
    public void guideMe(boolean navigate) {
        if (points.isEmpty()) return;
        context.startActivity(getIntent(navigate).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    Intent getIntent(boolean navigate) {
        LatLng first = points.get(0), last = points.get(points.size() - 1);
        switch (app) {
            case YANDEX_NAVI:
                StringBuilder uri = new StringBuilder("yandexnavi://build_route_on_map?lat_to=" + last.latitude + "&lon_to=" + last.longitude);
                for (int i = 0; i < points.size() - 1; i++)
                    uri.append("&lat_via_").append(i).append('=').append(points.get(i).latitude)
                            .append("&lon_via_").append(i).append('=').append(points.get(i).longitude);
                return new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())).setPackage(app.packageName);
            case WAZE:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=" + first + (navigate ? "&navigate=yes" : "")));
            case CITYGUIDE:
                // The whole route goes along as parallel latitude and longitude arrays.
                double[] latitudes = new double[points.size()], longitudes = new double[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    latitudes[i] = points.get(i).latitude;
                    longitudes[i] = points.get(i).longitude;
                }
                return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + last)).setPackage(app.packageName)
                        .putExtra("latitudes", latitudes).putExtra("longitudes", longitudes);
            default:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(navigate ? "google.navigation:q=" + first : "geo:" + first + "?q=" + first))
                        .setPackage(app.packageName);
        }
    }

    /**
     * The points of a JSON array of [lat,lon] pairs. A pair that cannot be read becomes 0,0, and
     * "" or bad input gives the single point 0,0, so the result always has an element.
     */
    public static LatLng[] getJSONCoordinates(String json) {
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                LatLng[] result = new LatLng[array.length()];
                for (int i = 0; i < result.length; i++) {
                    JSONArray pair = array.optJSONArray(i);
                    result[i] = pair == null ? new LatLng(0, 0) : new LatLng(pair.optDouble(0, 0), pair.optDouble(1, 0));
                }
                return result;
            }
        } catch (JSONException | NullPointerException ignored) {
        }
        return new LatLng[]{new LatLng(0, 0)};
    }
}
