/*
 * Checks which intent NavigationApps builds to start each navigator app from an order's points,
 * and how getJSONCoordinates reads an array of [lat, lon] pairs. Each guide() call starts an
 * activity through the Robolectric application, and the application's shadow hands back the intent
 * it recorded.
 */
package com.draremex.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The navigator's intent for an order's points, and the points read from the order's JSON column. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NavigationApps.LatLng[] route = NavigationApps.getJSONCoordinates("[[50.45,30.52],[50.46,30.53],[50.47,30.54]]");

    private Intent guide(NavigationApps.Apps navigator, NavigationApps.LatLng... points) {
        new NavigationApps(app).setDestination(navigator, points).guideMe(true);
        // Takes the next intent started through the application, or null if guideMe started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void yandexNavigatorGetsTheWholeRouteInANewTask() {
        // The null in the middle is dropped. The last point becomes lat_to/lon_to, and the first
        // two become via_0 and via_1 in their order.
        Intent intent = guide(NavigationApps.Apps.YANDEX_NAVI, route[0], null, route[1], route[2]);
        assertEquals("yandexnavi://build_route_on_map?lat_to=50.47&lon_to=30.54&lat_via_0=50.45&lon_via_0=30.52"
                + "&lat_via_1=50.46&lon_via_1=30.53", intent.getDataString());
        assertEquals("ru.yandex.yandexnavi", intent.getPackage());
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag must be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void singleDestinationNavigatorsGoToTheFirstPoint() {
        Intent google = guide(NavigationApps.Apps.GOOGLE_MAPS, route);
        assertEquals("google.navigation:q=50.45,30.52", google.getDataString());
        assertEquals("com.google.android.apps.maps", google.getPackage());
        assertEquals("waze://?ll=50.45,30.52&navigate=yes", guide(NavigationApps.Apps.WAZE, route).getDataString());

        Intent city = guide(NavigationApps.Apps.CITYGUIDE, route);
        // Unlike the navigators that take a URI, CITYGUIDE gets every point as two parallel double
        // arrays; a delta of 0 demands exact values.
        assertArrayEquals(new double[]{50.45, 50.46, 50.47}, city.getDoubleArrayExtra("latitudes"), 0);
        assertArrayEquals(new double[]{30.52, 30.53, 30.54}, city.getDoubleArrayExtra("longitudes"), 0);
    }

    @Test
    public void badOrEmptyJsonStillGivesOnePoint() {
        assertEquals(3, route.length);
        assertEquals(30.53, route[1].longitude, 0);
        // An empty array, text that is not JSON, and null each give one point with latitude 0
        // rather than an empty array.
        for (String bad : new String[]{"[]", "not json", null}) {
            NavigationApps.LatLng[] points = NavigationApps.getJSONCoordinates(bad);
            assertEquals(1, points.length);
            assertEquals(0, points[0].latitude, 0);
        }
        // Entries that are not a full pair keep their place as zero-valued points, so three
        // entries still give three points.
        NavigationApps.LatLng[] partly = NavigationApps.getJSONCoordinates("[[50.1,30.2],\"x\",[1]]");
        assertEquals(3, partly.length);
        assertEquals(0, partly[1].latitude, 0);
        assertEquals(0, partly[2].longitude, 0);
    }
}
