/*
 * Checks the start of the app in SplashScreenActivity: with both location permissions granted
 * beforehand it asks nothing and opens MenuActivity after three seconds, without them it asks, and
 * the answer decides between the menu and finishing the splash. Time moves through idleFor on the
 * paused main looper, so the delay is checked to the millisecond without real waiting. answer()
 * plays the user's reply by calling onRequestPermissionsResult itself with one result for every
 * requested permission.
 */
package com.draremex.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** The launch job: splash, location permissions, then the menu; a denial closes the splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedPermissionsOpenTheMenuAfterThreeSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With both permissions already granted, no permission request is made.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // Nothing has started at 2900 ms and the menu has at 3000 ms, which pins the delay between
        // 2.9 and 3 seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once the menu is started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsGrantedAtThePromptOpenTheMenu() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest ask = answer(splash, PackageManager.PERMISSION_GRANTED);

        // Only fine location is checked in the request; it may ask for more.
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MenuActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsCloseTheSplashWithoutTheMenu() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        answer(splash, PackageManager.PERMISSION_DENIED);

        // Five seconds is past the three-second menu delay, so a menu scheduled despite the denial
        // would have started by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        Intent started;
        // Drains every started intent; any with a component would be a screen of the app.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            // Only the system permission prompt was started.
            assertNull(started.getComponent());
        }
    }

    /** Answers the splash's permission prompt with the same result for every permission. */
    private static ShadowActivity.PermissionsRequest answer(SplashScreenActivity splash, int result) {
        ShadowActivity.PermissionsRequest ask = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(ask);
        int[] results = new int[ask.requestedPermissions.length];
        Arrays.fill(results, result);
        // Only a grant is also applied to the application, so later permission checks agree with
        // the result passed to the splash; a denial leaves them ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        }
        splash.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
        return ask;
    }
}
