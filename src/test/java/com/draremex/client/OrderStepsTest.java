/*
 * Drives the order steps through the orders screen and the new-order, accept, on-position,
 * client-in and cancel-reason windows, and swipe hiding, checking each step in Global_vars and in
 * the server's recorded state. A step is queued as a query fragment in slot 0 of
 * URL_take_order_list or URL_set_order_list; polled() waits until both slots are null again before
 * StubServer.state() is read. setUp starts the service, sets the four minute choices and waits for
 * the first free-order list, whose row 0 is order 101 and row 1 order 102. acceptForTenMinutes has
 * the server assign an order and taps the 10-minute button, after which the order is in the
 * driver's own list.
 */
package com.draremex.client;

import static com.draremex.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_new_order;
import com.draremex.dialogs.Dialog_order_accept;
import com.draremex.dialogs.Dialog_order_cancel_reason;
import com.draremex.other.Adapter_NewAdress;
import com.draremex.pojo.classes.NewJsonOrder;
import com.google.gson.Gson;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import taxi_905.drive.R;

/** The order steps of the orders screen and its windows, carried to the stand-in server by the service's poll. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OrderStepsTest.RealTabHost.class, OrderStepsTest.RealTabSpec.class})
public class OrderStepsTest {

    private Application app;
    private Global_vars gv;
    private ServiceController<ServiceAction> service;
    // Kept so tearDown can pause and stop the screen; it stays null in tests that never open it.
    private ActivityController<OrderActivity> screen;

    @Before
    public void setUp() {
        service = StandIn.startService();
        app = RuntimeEnvironment.getApplication();
        gv = (Global_vars) app;
        // The minute choices of the accept window; btn_minutes_1 picks index 1, "10", which the
        // server records as accepted=101:10.
        gv.setButton(new String[]{"5", "10", "15", "20"});
        // Tests read rows of the free list, so the first reply is awaited.
        idleUntil(() -> gv.getOrder_list() != null, "the free orders");
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop(); // ends its refresh thread
        StubServer.stop(service);
    }

    /** Robolectric's own TabHost shadows add no tab views, which OrderActivity reads; these keep the real TabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private OrderActivity orders() {
        screen = Robolectric.buildActivity(OrderActivity.class).setup();
        return screen.get();
    }

    private void polled() {
        // Both slots back at null is taken as the queued step having been sent and answered.
        idleUntil(() -> gv.getURL_take_order_list()[0] == null && gv.getURL_set_order_list()[0] == null, "the reply");
    }

    private static void assertState(String line) {
        String state = StubServer.state();
        // The whole state is the failure message, so a failure shows what did reach the server.
        assertTrue(state, state.contains(line));
    }

    private static ListView list(Activity orders, int id) {
        ListView list = orders.findViewById(id);
        // Rows are filled after setup, so the list is awaited until it has children.
        idleUntil(() -> list.getChildCount() > 0, "the rows");
        return list;
    }

    private static void swipe(View row) {
        // One gesture along y=10: down at x=10, moves to 100 and 150, up at 150, a 140-pixel drag
        // over 60 ms.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 150, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 150, 10, 0));
    }

    /** The dispatcher assigns order id and the driver accepts it for 10 minutes in the accept window. */
    private void acceptForTenMinutes(String id) {
        // The server replies "ok" with trailing whitespace, hence the trim.
        assertEquals("ok", StubServer.dispatch("assign?id=" + id).trim());
        idleUntil(() -> gv.getOrder_assigned() != null, "the assignment");
        Robolectric.buildActivity(Dialog_order_accept.class).setup().get().findViewById(R.id.btn_minutes_1).performClick();
        idleUntil(() -> gv.getMy_order_list() != null, "the driver's order");
    }

    // Keeps the map's overlay order, which the landscape test relies on for telling the blue line
    // from the red.
    private static List<Polyline> lines(MapView map) {
        List<Polyline> found = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Polyline) found.add((Polyline) o);
        return found;
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void landscapeShowsTheListBesideTheMapAndBothRouteLinesUntilTheOrderEnds() {
        // Both current and last position are set to the same point before the order is accepted.
        gv.setLatitude(50.44);
        gv.setLongitude(30.50);
        gv.setLatitude_last(50.44);
        gv.setLongitude_last(30.50);
        acceptForTenMinutes("101");
        assertEquals("ok", StubServer.dispatch("assign?id=102").trim()); // 102 leaves the free list for now
        idleUntil(() -> gv.getOrder_list() == null, "no free order");
        OrderActivity orders = orders();
        MapView map = orders.findViewById(R.id.map_order);
        // Both route lines arrive after replies, so their count is awaited before colours are
        // read.
        idleUntil(() -> lines(map).size() == 2, "the two route lines");
        Polyline blue = lines(map).get(0), red = lines(map).get(1);
        assertEquals(Color.parseColor("#33a8ff"), blue.getOutlinePaint().getColor());
        assertEquals(Color.RED, red.getOutlinePaint().getColor());
        // Pickup to the stop that column 28 names.
        assertEquals(new GeoPoint(50.4612, 30.5301), red.getActualPoints().get(red.getActualPoints().size() - 1));
        View list = orders.findViewById(R.id.listMyOrder); // the own-orders tab is open
        // Side by side in landscape: the list fills at least half the height and the map at least
        // half the width, less 2 pixels; with a 640-pixel-wide window the map must be at least 319
        // pixels.
        assertTrue(list.getHeight() * 2 >= orders.getWindow().getDecorView().getHeight());
        assertTrue(map.getWidth() * 2 >= orders.getWindow().getDecorView().getWidth() - 2);

        // Two steps queued one after the other on slot 0, each with an id in
        // URL_take_order_id_list; the second ends order 101.
        gv.getURL_take_order_list()[0] = "&take_order=5&id_order=102&tzt=" + gv.getTZtimeEncode(); // refused: free again
        gv.getURL_take_order_id_list()[0] = "42";
        idleUntil(() -> hasPoint(map, "102"), "the point of 102");
        gv.getURL_take_order_list()[0] = "&take_order=5&id_order=101&tzt=" + gv.getTZtimeEncode();
        gv.getURL_take_order_id_list()[0] = "43";
        idleUntil(() -> gv.getMy_order_list() == null, "the order to end");
        // With 101 ended, both route lines go, while the marker of 102 stays.
        idleUntil(() -> lines(map).isEmpty(), "no route line left");
        assertTrue(hasPoint(map, "102"));
    }

    private static boolean hasPoint(MapView map, String id) {
        return map.getOverlays().stream().anyMatch(o -> o instanceof Marker && id.equals(((Marker) o).getId()));
    }

    @Test
    public void freeOrderTakenFromTheListReachesTheServer() {
        // With this value the tap queues the request at once, as the next line checks with no
        // window in between.
        gv.setD_take_order_confirm("f");
        OrderActivity orders = orders();
        list(orders, R.id.listOrder).getChildAt(0).performClick();
        assertEquals("&set_order=1&id_order=101", gv.getURL_set_order_list()[0]);
        polled();
        assertState("responded=101\n");
        assertEquals("101", gv.getOrder_assigned()[0][0]);
    }

    @Test
    public void newOrderWindowTakesTheOrder() {
        // order_id is the row index in the free list, so 1 picks row 1, order 102.
        Intent offer = new Intent(app, Dialog_new_order.class).putExtra("order_id", 1).putExtra("is_advanced", false);
        Dialog_new_order window = Robolectric.buildActivity(Dialog_new_order.class, offer).setup().get();
        window.findViewById(R.id.button_get).performClick();
        assertTrue(window.isFinishing());
        polled();
        assertState("responded=102\n");
        assertEquals("102", gv.getOrder_assigned()[0][0]);
    }

    @Test
    public void orderWithoutCoordinatesIsShownWithoutADistance() {
        // Row 0 loses the values in columns 8 and 9; both the list row and the new-order window
        // must then leave the distance out.
        gv.getOrder_list()[0][8] = "";
        gv.getOrder_list()[0][9] = "";
        assertEquals("", ((TextView) list(orders(), R.id.listOrder).getChildAt(0).findViewById(R.id.order_distance)).getText().toString());
        Intent offer = new Intent(app, Dialog_new_order.class).putExtra("order_id", 0).putExtra("is_advanced", false);
        Dialog_new_order window = Robolectric.buildActivity(Dialog_new_order.class, offer).setup().get();
        assertEquals("Lenina 1 - Mira 5", ((TextView) window.findViewById(R.id.order_address)).getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.order_distance).getVisibility());
    }

    @Test
    public void eachOwnOrderRowShowsItsOwnTimerAndItsPrice() {
        acceptForTenMinutes("101");
        // Stopped first, so no poll runs while the list is set by hand.
        StubServer.stop(service);
        // copyOf to 32 keeps columns 0 to 31 only; the clone keeps every column and gets its own
        // id.
        String[] first = Arrays.copyOf(gv.getMy_order_list()[0], 32), second = gv.getMy_order_list()[0].clone();
        first[26] = ""; // no arrival time and no column 32
        second[0] = "102";
        second[26] = "2025-01-10 12:00:00"; // long past: the row shows the lateness in red
        gv.setMy_order_list(new String[][]{first, second});
        // With "t" the row shows the order's price, checked on row 0.
        gv.setS_display_my_cost("t");
        ListView rows = list(orders(), R.id.listMyOrder);
        TextView toClient = rows.getChildAt(0).findViewById(R.id.order_time), late = rows.getChildAt(1).findViewById(R.id.order_time);
        // The row with no arrival time shows a time as hh:mm in a colour other than red.
        assertTrue(toClient.getText().toString(), toClient.getText().toString().matches("\\d\\d:\\d\\d") && toClient.getCurrentTextColor() != Color.RED);
        assertEquals(Color.RED, late.getCurrentTextColor());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.order_summ)).getText().toString().startsWith("85"));
    }

    @Test
    public void assignedOrderAcceptedWithMinutesSetsTheArrivalDeadline() {
        long before = System.currentTimeMillis();
        acceptForTenMinutes("101");
        // Ten minutes is 600000 ms, so the deadline must lie between the start of the test and
        // now, each plus 600000.
        assertTrue(gv.getTime_go_to_client() >= before + 600000 && gv.getTime_go_to_client() <= System.currentTimeMillis() + 600000);
        assertTrue(gv.getNew_order());
        assertNull(gv.getOrder_assigned());
        assertState("accepted=101:10\n");
        assertState("status.101=4\n");
    }

    @Test
    public void onPositionThenClientInChangeTheOrderAtTheServer() {
        acceptForTenMinutes("101");
        // id_list is the row index in the driver's list and id_order_select the order id.
        Intent step = new Intent(app, OnPositionActivity.class).putExtra("id_list", 0).putExtra("id_order_select", "101");
        OnPositionActivity position = Robolectric.buildActivity(OnPositionActivity.class, step).setup().get();
        position.findViewById(R.id.btn_yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(position).getResultCode());
        polled();
        // Yes on position moves the order to status 5, and client-in next moves it to 6.
        assertState("status.101=5\n");

        Robolectric.buildActivity(ClientInActivityMyOrder.class, step).setup().get().findViewById(R.id.btn_yes).performClick();
        polled();
        assertState("status.101=6\n");
        // Column 18 of the driver's row takes the new status from the next reply.
        idleUntil(() -> "6".equals(gv.getMy_order_list()[0][18]), "the new status in the driver's order");
    }

    @Test
    public void notOnPositionQueuesNothing() {
        Intent step = new Intent(app, OnPositionActivity.class).putExtra("id_list", 0).putExtra("id_order_select", "101");
        OnPositionActivity position = Robolectric.buildActivity(OnPositionActivity.class, step).setup().get();
        position.findViewById(R.id.btn_no).performClick();
        assertTrue(position.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(position).getResultCode());
        // No on position queues nothing in slot 0 and cancels the window's result.
        assertNull(gv.getURL_take_order_list()[0]);
    }

    @Test
    public void cancelWithAReasonTakesTheOrderOffTheDriver() {
        acceptForTenMinutes("101");
        // Reasons set by hand; row 1 is sent as its id and text joined by a space, "2 Car broke
        // down".
        gv.setCancelReasons(new String[][]{{"1", "Client not answering"}, {"2", "Car broke down"}});
        OrderActivity orders = orders();
        list(orders, R.id.listMyOrder).getChildAt(0).findViewById(R.id.button_cancel).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(444, ask.requestCode);

        Dialog_order_cancel_reason reasons = Robolectric.buildActivity(Dialog_order_cancel_reason.class, ask.intent).setup().get();
        shadowOf((ListView) reasons.findViewById(R.id.list_cancel_reason)).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        // Hands the reason window's result back to the orders screen under request code 444.
        shadowOf(orders).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        polled();
        assertState("cancelled=101:2 Car broke down\n");
        idleUntil(() -> gv.getMy_order_list() == null, "the order to leave the driver's list");
    }

    @Test
    public void swipedOrderStaysHiddenAfterTheNextPolls() throws Exception {
        // Turns swipe hiding on and seeds the saved set with 99, an id the free list does not
        // hold.
        app.getSharedPreferences("hideOrdersSetup", 0).edit().putString("t_hide_orders_swipe", "t").commit();
        app.getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, 0).edit().putStringSet("ordersHide", Collections.singleton("99")).commit();
        OrderActivity orders = orders();
        swipe(list(orders, R.id.listOrder).getChildAt(0));
        idleUntil(() -> gv.getOrder_list().length == 1, "the swiped order to go");
        // Clearing the list and waiting for the next poll shows the reply itself is filtered: only
        // 102 comes back.
        gv.setOrder_list(null);
        idleUntil(() -> gv.getOrder_list() != null, "the next poll");
        assertEquals(1, gv.getOrder_list().length);
        assertEquals("102", gv.getOrder_list()[0][0]);
        // Saved for the next start as well.
        File saved = new File(app.getDataDir(), "shared_prefs/" + OrderActivity.ORDERS_HIDE_PREF_NAME + ".xml");
        assertTrue(Files.readString(saved.toPath()).contains("<string>101</string>"));
    }

    @Test
    public void oneDragOnAnAddressRowReportsOneSwipe() {
        // Column 25 of row 0 holds the addresses as a JSON array, read with Gson into
        // NewJsonOrder.
        List<NewJsonOrder> addresses = Arrays.asList(new Gson().fromJson(gv.getOrder_list()[0][25], NewJsonOrder[].class));
        Adapter_NewAdress adapter = new Adapter_NewAdress(app, addresses, gv, null, "");
        // A one-element array so the lambda can count.
        int[] swipes = {0};
        adapter.setOnItemSwipeListener(swiped -> swipes[0]++);
        RecyclerView.Adapter rows = adapter;
        // Called through the base type, as a RecyclerView would; a plain FrameLayout serves as
        // parent.
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(app), 0);
        rows.bindViewHolder(row, 0);
        swipe(row.itemView);
        // Exactly one report for one gesture, although it has two move events.
        assertEquals(1, swipes[0]);
    }

    @Test
    public void swipedPreOrderHidesItselfAndNoFreeOrder() {
        app.getSharedPreferences("hideOrdersSetup", 0).edit().putString("t_hide_orders_swipe", "t").commit();
        OrderActivity orders = orders();
        // The static TabHost is switched to tab 1, whose list is listPrOrder.
        OrderActivity.mTabHost.setCurrentTab(1);
        swipe(list(orders, R.id.listPrOrder).getChildAt(0));
        idleUntil(() -> app.getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, 0).contains("ordersHide"), "the hidden ids");
        assertEquals(Collections.singleton("201"), app.getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, 0).getStringSet("ordersHide", null));
        // Only the pre-order's id 201 is saved, and both free orders stay.
        assertEquals(2, gv.getOrder_list().length);
    }
}
