/*
 * Checks isClockOutOfSync on server times in the form yyyy-MM-dd HH:mm:ss, built by serverTime
 * from the device clock plus an offset. A result is true only with sync switched on and the drift
 * large enough.
 */
package com.draremex.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Members of Global_vars that do more than hold a value. */
@RunWith(RobolectricTestRunner.class)
public class GlobalVarsTest {

    private Global_vars gv;

    @Before
    public void setUp() {
        gv = (Global_vars) RuntimeEnvironment.getApplication();
    }

    private static String serverTime(long offsetMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + offsetMs));
    }

    @Test
    public void timeSyncIsNeededOnlyBeyondTheDriftAndWhenSwitchedOn() {
        // Sync is off at the start, so even an hour's drift gives false.
        assertFalse(gv.isClockOutOfSync(serverTime(-3600_000)));

        gv.setNeedTimeSync(true);
        assertFalse(gv.isClockOutOfSync(serverTime(0)));
        // Two minutes of drift counts as out of sync, the same instant does not, and unparsable or
        // null input gives false.
        assertTrue(gv.isClockOutOfSync(serverTime(-120_000)));
        assertFalse(gv.isClockOutOfSync("not a time"));
        assertFalse(gv.isClockOutOfSync(null));
    }
}
