/*
 * Drives the taximeter end to end under Robolectric, with the test owning the clock: seconds()
 * idles the main looper one second at a time and calls TrackerAction.count() itself, and drive()
 * feeds GPS fixes to ServiceAction's location listener. Fixes and counted seconds fill distance,
 * waiting time and sums in Global_vars, which TrackerActivity shows and sends to the StubServer.
 * drive() shares clock, last_fix and lat with seconds(), so a fix's speed depends on the test's
 * seconds rather than real time. The first test prices an order trip and checks its final price on
 * the server. The second sends a street order through the left-order queue, and the third checks
 * which time-tariff row applies.
 */
package com.draremex.client;

import static com.draremex.StubServer.awaitState;
import static com.draremex.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_Money_Bonus;
import com.draremex.other.dialogs.TrackerSumCorrect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import taxi_905.drive.R;

/** The taximeter: trips through ServiceAction's location listener, TrackerAction's seconds and TrackerActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTripTest {
    /** About 20.000 m of latitude by ServiceAction's gps2m. */
    private static final double STEP = 0.00018;

    private Application app;
    private Global_vars gv;
    private ServiceController<ServiceAction> service;
    /**
     * Starting latitude. drive() moves it north by STEP after every fix, so consecutive fixes are
     * one step apart.
     */
    private double lat = 50.40;
    /** The test's clock in seconds, and its reading at the last fix. */
    private int clock, last_fix;

    @Before
    public void setUp() {
        // The service is started before Global_vars is configured, and tearDown stops it again
        // through StubServer.
        service = StandIn.startService();
        app = RuntimeEnvironment.getApplication();
        gv = (Global_vars) app;
        gv.setAuthKey("stub-token-101");
        // Row = tariff number: name, minimum km, minimum price, price per km.
        gv.setTarif_list(new String[][]{{"Any", "0", "0", "0"}, {"Standard", "2", "40", "10"}, {"Comfort", "2", "60", "14"}});
        // Waiting rules behind the expected sums. With one free minute and 6 per minute beyond it,
        // 108 s of waiting cost (108 - 60) / 60 * 6 = 4.8.
        gv.setT_speed_wait(5);
        gv.setT_time_wait(1);
        gv.setT_downtime_add(6);
        // isLeftOrder is static, so a value set by an earlier test in the same JVM would otherwise
        // carry over. The street-order test sets it by starting the trip.
        Global_vars.isLeftOrder = false;
        // seconds() idles the looper and then calls count() directly, so the totals depend only on
        // the seconds the test asks for.
        service.get().tracker_action.set_do_action(false); // the test counts the seconds itself
    }

    @After
    public void tearDown() {
        StubServer.stop(service);
    }

    /**
     * Seconds since local midnight: 14:05:30 gives 14 * 3600 + 5 * 60 + 30 = 50730. Tests use it
     * to bracket a recorded start time and to build tariff windows around now.
     */
    private static int secondsOfDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** n seconds of the clock, each counted by TrackerAction. */
    private void seconds(int n) {
        for (int i = 0; i < n; i++) {
            // The looper is idled first, so work posted for this second runs before the second is
            // counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            clock++;
            service.get().tracker_action.count();
        }
    }

    /**
     * One fix a second, each STEP further north, with TrackerAction's second after it. The
     * service measures speed by the wall clock, so the time since the last fix is set to the
     * test's seconds.
     */
    private void drive(int fixes) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < fixes; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(30.40);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Only once the service has recorded a fix, its last-fix time is moved back by the
            // test seconds since then. After drive(1) and seconds(90), the next fix sees a 91 s
            // gap: the 1 s drive adds plus the 90.
            if (gv.get_Last_time() > 0) gv.set_Last_time(System.currentTimeMillis() - (clock - last_fix) * 1000L);
            shadowOf(lm).simulateLocation(l);
            // Runs the listener's posted work so the fix is handled before last_fix is taken as
            // its time.
            shadowOf(Looper.getMainLooper()).idle();
            last_fix = clock;
            lat += STEP;
            // One counted second after every fix makes consecutive fixes 1 s and 20 m apart.
            seconds(1);
        }
    }

    private String state() {
        return StubServer.state();
    }

    @Test
    public void orderTripIsPricedByTariffWaitingAndCorrectionAndItsFinalPriceReachesTheServer() throws Exception {
        // The driver takes order 102 (tariff row 2, Comfort; 10% discount) through the service.
        gv.getURL_set_order_list()[0] = "&set_order=1&id_order=102";
        idleUntil(() -> gv.getOrder_assigned() != null, "the assignment");
        // The take_order step stays queued until the reply echoes its id "7", and the own-order
        // list then arrives.
        gv.getURL_take_order_list()[0] = "&take_order=1&minutes=5&id_order=102&tzt=" + gv.getTZtimeEncode();
        gv.getURL_take_order_id_list()[0] = "7";
        idleUntil(() -> gv.getMy_order_list() != null, "the own order");
        // The first own order becomes the active one that the tracker prices.
        gv.setMy_order_active(gv.getMy_order_list()[0]);
        gv.set_isRatings(true);
        gv.setCorrect_summ("t");
        gv.setUse_mon_to_bonus(true);
        // One fix before the tracker opens, so the service has a last-fix time, which the 91 s gap
        // below is counted from.
        drive(1);

        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        // With an active order, waiting is offered and finishing is not yet.
        assertEquals(View.VISIBLE, tracker.btnWaiting.getVisibility());
        assertEquals(View.GONE, tracker.btnFinish.getVisibility());
        tracker.btn_waiting_Click(null);
        assertTrue(gv.isTracker_on());
        // The start price is tariff row 2's minimum price.
        assertEquals(60, gv.getPrice_start(), 0);
        seconds(90); // the client comes after 90 s; one minute is free

        // Starting asks ClientInActivity for confirmation. Its yes button, followed by the result
        // handed back to the tracker, starts the trip and hides Start.
        tracker.btn_start_Click(null);
        Intent ask = shadowOf(tracker).getNextStartedActivityForResult().intent;
        assertEquals(ClientInActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(ClientInActivity.class, ask).setup().get().btn_yes(null);
        shadowOf(tracker).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(View.GONE, tracker.btnStart.getVisibility());

        // 134 fixes 20 m apart: the first comes 91 s after the last one, too slow to count; of the
        // other 133 the first 99 stay within the 2 km of the minimum price, 34 at 14 per km add 9.52.
        drive(134);
        // 133 counted fixes of 20 m each: 133 * 20 = 2660 m.
        assertEquals(2660, gv.getDistance(), 0);
        assertEquals(91, gv.getTime_wait());
        seconds(20); // standing: waiting counts once no fix has counted for 5 s, here 17 s
        assertEquals(108, gv.getTime_wait());
        // 108 s of waiting minus the free 60 s leaves 48 s; 48 / 60 * 6 = 4.8.
        assertEquals(4.8, gv.getSumm_wait(), 1e-9); // 48 s beyond the free minute at 6 per minute

        // The correction screen adds the entered 15 to the sum.
        tracker.btn_correct_Click(null);
        TrackerSumCorrect correct = Robolectric.buildActivity(TrackerSumCorrect.class,
                shadowOf(tracker).getNextStartedActivity()).setup().get();
        ((EditText) correct.findViewById(R.id.editSum)).setText("15");
        correct.okClick(null);

        // The bonus screen gets the order id as an extra and pays the entered 12.3 through the
        // server.
        tracker.btn_bonus_Click(null);
        Intent bonus = shadowOf(tracker).getNextStartedActivity();
        assertEquals("102", bonus.getStringExtra("order_id"));
        Dialog_Money_Bonus pay = Robolectric.buildActivity(Dialog_Money_Bonus.class, bonus).setup().get();
        ((EditText) pay.findViewById(R.id.sumatext)).setText("12.3");
        pay.findViewById(R.id.super_ok).performClick();
        // Blocks until the server records the payment; 137.7 is the bonus the server then reports.
        awaitState("bonus_paid=102:12.3\n");
        assertTrue(state().contains("bonus=137.7\n"));

        tracker.show();
        // Distance is shown in km with two decimals (2660 m gives "2.66"), and waiting as
        // minutes:seconds (108 s gives "01:48").
        assertEquals("2.66", tracker.textDistance.getText().toString());
        assertEquals("01:48", tracker.textWait.getText().toString());
        assertEquals("89.32", tracker.textSum.getText().toString()); // 60 + 9.52 + 4.8 + 15
        assertTrue(tracker.textDiscount.getText().toString().contains("10%"));

        // Finishing stops the tracker, clears the active order and the distance, and opens
        // OrderActivity.
        tracker.btn_finish_Click(null);
        assertFalse(gv.isTracker_on());
        assertNull(gv.getMy_order_active());
        assertEquals(0, gv.getDistance(), 0);
        assertEquals(OrderActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
        // The rating window reads these preferences; the order id and its name are stored for it.
        SharedPreferences star = app.getSharedPreferences("StarDialog", Context.MODE_PRIVATE);
        assertEquals("102", star.getString("id_star_order", "-1"));
        assertEquals("Station square", star.getString("id_star_order_name", ""));
        // The finish request leaves the take_order queue only when the server's reply echoes it.
        idleUntil(() -> gv.getURL_take_order_list()[0] == null, "the acknowledged finish");
        String s = state();
        // The finish carries the order, the final price and the distance in metres.
        assertTrue(s, s.contains("client_in=102\n") && s.contains("finished=102:89.32:2660\n"));
        // An order trip never uses the left-order queue.
        assertNull(gv.getURL_left_order()[0]);
    }

    @Test
    public void streetOrderIsRoundedAsSetAndGoesThroughTheLeftOrderQueue() throws Exception {
        // Rounding to a step of 5, upwards, turns the 41 below into the 45 sent.
        gv.setT_round(5);
        gv.setRound_type(1); // up
        gv.setBtn_cancel("f");
        // The fixes here carry no satellites, so with this set every second counts as waiting.
        gv.setCalc_time_waite_if_no_sattelites(true); // no satellite in the fix here
        // Makes finishing ask for the next sector; its positive button opens SectorsActivity.
        gv.setNextSectorRequired(true);
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        assertEquals(View.GONE, tracker.btnWaiting.getVisibility()); // no order to wait for
        // The recorded start of a street order, in seconds of the day, must fall between the
        // readings taken before and after the click.
        int before = secondsOfDay();
        tracker.btn_start_Click(null);
        int after = secondsOfDay();
        assertTrue(Global_vars.isLeftOrder);
        long start = gv.get_time_start_left_order();
        assertTrue(start + " not in " + before + ".." + after, start >= before && start <= after);
        // A street order starts at tariff row 1's minimum price.
        assertEquals(40, gv.getPrice_start(), 0); // tariff row 1
        tracker.show();
        assertEquals(View.VISIBLE, tracker.btnPause.getVisibility());
        assertEquals(View.GONE, tracker.btnCancel.getVisibility());
        assertEquals(View.GONE, tracker.btnCorrect.getVisibility());
        assertEquals(View.GONE, tracker.btnBonus.getVisibility());

        // 70 waiting seconds, 10 of them beyond the free minute: 10 / 60 * 6 = 1.
        seconds(70); // all waiting without satellites: 10 s beyond the free minute cost 1
        // Pausing stops the count, so 10 paused seconds leave the waiting time at 70.
        tracker.btn_pause_Click(null);
        seconds(10);
        assertEquals(70, gv.getTime_order_wait());
        // A second click resumes, and the tracker stays on.
        tracker.btn_pause_Click(null);
        assertTrue(gv.isTracker_on());
        tracker.show();
        // 40 + 1 before rounding.
        assertEquals("41.00", tracker.textSum.getText().toString());

        tracker.btn_finish_Click(null);
        // 41 rounded up to a multiple of 5 gives 45. The distance is 0 because no fix was fed.
        assertTrue(gv.getURL_left_order()[0].startsWith("&set_left_order=1&price=45&distance=0&tzt="));
        assertNull(gv.getURL_take_order_list()[0]);
        assertFalse(Global_vars.isLeftOrder);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SectorsActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
        // The street order leaves its queue once the server acknowledges it, and the server then
        // lists it with price and distance.
        idleUntil(() -> gv.getURL_left_order()[0] == null, "the acknowledged street order");
        assertTrue(state().contains("left_orders=45:0\n"));
    }

    private static String hms(int seconds) {
        // floorMod keeps times around midnight valid: -60 becomes 86340, "23:59:00".
        int s = Math.floorMod(seconds, 86400);
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    @Test
    public void timeTariffRowOfTheSelectedTariffAppliesOnlyWithinItsHours() {
        int now = secondsOfDay();
        gv.setTarif_select(1); // tariff 2
        // Tariff number, from, to, type, value: another tariff's row, and a window that ends now (end excluded).
        String[] other = {"1", hms(now - 60), hms(now + 60), "0", "99"}, ended = {"2", hms(now - 7200), hms(now), "1", "5"};
        gv.setTarif_time(new String[][]{other, ended});
        // No row applies: the first belongs to another tariff, and the second ends exactly now,
        // which is excluded. The result then has type -1.
        assertEquals(-1, TrackerActivity.getCalcPriceByTimeTariff(gv).type);

        gv.setTarif_time(new String[][]{other, ended, {"2", hms(now - 60), hms(now + 60), "0", "9"}});
        // The third row is tariff 2's and contains now, so its type 0 and value 9 are returned.
        TrackerActivity.TypeCostKm cost = TrackerActivity.getCalcPriceByTimeTariff(gv);
        assertEquals(0, cost.type);
        assertEquals(9, cost.price, 0);

        // The end before the start: the window runs past midnight.
        gv.setTarif_time(new String[][]{ended, {"2", hms(now - 60), hms(now - 120), "2", "20"}});
        // A window from 60 s ago to 120 s ago wraps past midnight, so it contains now and its type
        // 2 and value 20 apply.
        cost = TrackerActivity.getCalcPriceByTimeTariff(gv);
        assertEquals(2, cost.type);
        assertEquals(20, cost.price, 0);
    }
}
