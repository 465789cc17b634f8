package com.draremex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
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
        assertFalse(gv.setTimeToSync(serverTime(-30_000)));
        assertFalse(gv.setTimeToSync(serverTime(30_000)));
        assertTrue(gv.setTimeToSync(serverTime(-120_000)));
        assertTrue(gv.setTimeToSync(serverTime(120_000)));
        assertFalse(gv.setTimeToSync("not a time"));
        assertFalse(gv.setTimeToSync(null));
    }

    @Test
    public void tariffChangeSettingSurvivesTheLoginSetupFileRoundTrip() throws Exception {
        for (String login : new String[]{"f", "t"}) {
            // As ServiceAction reads the login reply, writes the file and reads it back.
            gv.setChangeTariffParameter(login.equalsIgnoreCase("f"));
            boolean allowed = gv.isTariffChangingOnSelfOrderAllowed();
            assertEquals(login.equals("t"), allowed);
            String field = gv.isTariffChangingOnSelfOrderAllowed() ? "f" : "t";
            gv.setChangeTariffParameter(field.equalsIgnoreCase("t"));
            assertEquals(allowed, gv.isTariffChangingOnSelfOrderAllowed());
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
    public void displayCostFlagsReadTheServerLetters() {
        gv.setS_display_cost("t");
        gv.setS_display_my_cost("f");
        assertTrue(gv.getS_display_cost());
        assertFalse(gv.getS_display_my_cost());
        gv.setS_display_cost("");
        assertFalse(gv.getS_display_cost());
    }

    @Test
    public void tariffOptionsAndPaymentAndCancelButton() {
        gv.setTariff_add_list(new String[][]{{"a1", "Child seat"}, {"a2"}});
        assertEquals(2, gv.getTariff_add_list().size());
        assertEquals("a1", gv.getTariff_add_list(0).getWtf());
        assertEquals("Child seat", gv.getTariff_add_list(0).getName());
        gv.setTariff_add_list(null);
        assertTrue(gv.getTariff_add_list().isEmpty());

        assertTrue(gv.getSelectedPaymentType().isCash());
        gv.setPaymentQueryParameter(Global_vars.Payment.SMS_LINK);
        assertTrue(gv.getSelectedPaymentType().isSmsLink());
        assertFalse(gv.getSelectedPaymentType().isCash());

        gv.setOrderCancelAllowed(false);
        assertEquals(View.GONE, gv.isOnOrder_CancelVisible());
        gv.setOrderCancelAllowed(true);
        assertEquals(View.VISIBLE, gv.isOnOrder_CancelVisible());

        assertTrue(gv.isHelpBtnEmpty());
        gv.setHelpBtn("  ");
        assertTrue(gv.isHelpBtnEmpty());
        gv.setHelpBtn("Help");
        assertFalse(gv.isHelpBtnEmpty());
    }

    @Test
    public void fakeGpsPreferenceWinsOverTheField() {
        gv.setFakeGpsIsAllowed(true);
        assertTrue(gv.isFakeGpsAllowed(gv));
        gv.getSharedPreferences("gpspref", Context.MODE_PRIVATE).edit()
                .putBoolean("FakeGpsIsAllowed", false).commit();
        assertFalse(gv.isFakeGpsAllowed(gv));
    }

    @Test
    public void zoneTimeIsEncodedForAQuery() throws Exception {
        String encoded = gv.getTZtimeEncode();
        assertFalse(encoded.contains(" "));
        String decoded = URLDecoder.decode(encoded, "UTF-8");
        Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).parse(decoded);
        assertTrue(Math.abs(parsed.getTime() - System.currentTimeMillis()) < 5000);
    }
}
