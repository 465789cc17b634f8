package com.draremex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draremex.client.ServiceAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        assertFalse(gv.setTimeToSync(serverTime(-3600_000)));

        gv.setNeedTimeSync(true);
        assertFalse(gv.setTimeToSync(serverTime(0)));
        assertTrue(gv.setTimeToSync(serverTime(-120_000)));
        assertFalse(gv.setTimeToSync("not a time"));
        assertFalse(gv.setTimeToSync(null));
    }

    @Test
    public void tariffChangeSettingSurvivesTheServicesLoginSetupFile() {
        ServiceAction service = Robolectric.buildService(ServiceAction.class).create().get();
        for (boolean locked : new boolean[]{true, false}) {
            gv.setChangeTariffParameter(locked);
            service.writeLoginSetup();
            gv.setChangeTariffParameter(!locked);
            service.loadLoginSetup();
            assertEquals(!locked, gv.isTariffChangingOnSelfOrderAllowed());
        }
    }

    @Test
    public void clonedTariffZonesAreIndependentOfTheSource() {
        String[][] source = {{"1", "10", "50"}, {"2", "11", "70"}};
        gv.clone_to_Tarif_area(source);
        String[][] zones = gv.getTarif_area();
        assertNotSame(source, zones);

        zones[0] = new String[]{"9", "99", "0"};
        zones[1][2] = "0";
        assertEquals("1", source[0][0]);
        assertEquals("70", source[1][2]);

        gv.clone_to_Tarif_area(null);
        assertEquals(null, gv.getTarif_area());
    }

    @Test
    public void fakeGpsPreferenceWinsOverTheField() {
        gv.setFakeGpsIsAllowed(true);
        assertTrue(gv.isFakeGpsAllowed(gv));
        gv.getSharedPreferences("gpspref", Context.MODE_PRIVATE).edit()
                .putBoolean("FakeGpsIsAllowed", false).commit();
        assertFalse(gv.isFakeGpsAllowed(gv));
    }
}
