/*
 * Checks the account, rating and sector screens against what the dispatch server reached through
 * StubServer sends. setUp points the static MenuActivity.context at this run's application and
 * starts ServiceAction through StandIn, and tearDown hands that service to StubServer.stop. Most
 * tests ask for data by setting a query on Global_vars, use idleUntil to run the main looper until
 * the reply has filled Global_vars, and only then build the screen that reads it. Sector changes
 * are also checked at the server through awaitState, which matches a whole key=value line of its
 * state.
 */
package com.draremex.client;

import static com.draremex.StubServer.awaitState;
import static com.draremex.StubServer.idleUntil;
import static com.draremex.client.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;
import com.draremex.other.PayLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import taxi_905.drive.R;

/** The account, rating and car-line screens with what the stand-in server sends. */
@RunWith(RobolectricTestRunner.class)
public class AccountRatingSectorsTest {

    /**
     * The one application object of the run, cast to Global_vars; the tests queue requests on it
     * and read the replies that land in it.
     */
    private Global_vars gv;
    /**
     * Kept for tearDown: StubServer.stop destroys it and fails the test if its get_http or
     * tracker_action thread is still alive after 10 seconds.
     */
    private ServiceController<ServiceAction> service;

    @Before
    public void setUp() {
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        // The field is static, so it is set to this run's application before the service is
        // started.
        MenuActivity.context = gv;
        service = StandIn.startService();
    }

    @After
    public void tearDown() {
        StubServer.stop(service);
    }

    /**
     * Asks the adapter for a new row view instead of reading the ListView's children, so a row can
     * be read even when the list has laid none out; position is the adapter index and id the
     * TextView inside the row.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountScreenShowsTheBalanceAndThePayLinks() {
        gv.setURL_login("&get_login=1");
        // The login query is sent by the running service; the two pay links of its reply are the
        // sign that the reply has been applied.
        idleUntil(() -> gv.getTaxiPayService().size() == 2, "the pay links of the login reply");
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        TextView balance = c.get().findViewById(R.id.textAccount);
        // The balance is filled in after setup, so the text is awaited first; the exact check then
        // fixes the format, the t_account label, two spaces, then the amount.
        idleUntil(() -> balance.getText().toString().endsWith("1200.5"), "the balance");
        assertEquals(c.get().getString(R.string.t_account) + "  1200.5", balance.getText().toString());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.pay_sys).getVisibility());

        // The dialog lists one row per pay link; row 0 carries a link and row 1 has none, as the
        // getLink check shows.
        c.get().findViewById(R.id.pay_sys).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter links = dialog.getListView().getAdapter();
        assertEquals(2, links.getCount());
        assertEquals("Card top-up", ((TextView) links.getView(0, null, dialog.getListView())).getText().toString());
        assertEquals("Cash desk", ((TextView) links.getView(1, null, dialog.getListView())).getText().toString());
        assertNull(((PayLink) links.getItem(1)).getLink());
        // Tapping a row with a link hands it to Android as an ACTION_VIEW intent; only the intent
        // is checked.
        dialog.getListView().performItemClick(null, 0, 0);
        Intent pay = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Uri.parse("https://pay.example/topup"), pay.getData());
        // The screen is ended through pause, stop and destroy before tearDown stops the service.
        c.pause().stop().destroy();
    }

    @Test
    public void theRatingScreenListsTheLoginsRating() {
        gv.setURL_login("&get_login=1");
        idleUntil(() -> gv.getAccount_rating() != null, "the rating of the login reply");
        // Built only after the rating has arrived, as it reads the values from Global_vars during
        // setup.
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        assertEquals("4.8", ((TextView) rating.findViewById(R.id.rating)).getText().toString());
        assertEquals("96", ((TextView) rating.findViewById(R.id.rating100)).getText().toString());
        ListView list = rating.findViewById(R.id.ratingList);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 of the three rating rows is checked for both its name and its value.
        assertEquals("Cleanliness", rowText(list, 1, R.id.rating_item_name));
        assertEquals("4.7", rowText(list, 1, R.id.rating_item_value));
    }

    @Test
    public void theRatingScreenStopsPollingWhenClosedOtherwiseThanByBack() throws InterruptedException {
        ActivityController<RatingActivity> c = Robolectric.buildActivity(RatingActivity.class).setup();
        // Finishing and destroying without a back key press; t, the screen's polling thread, must
        // still end within 3 seconds.
        c.get().finish();
        c.pause().stop().destroy();
        c.get().t.join(3000);
        assertFalse(c.get().t.isAlive());
    }

    /** Taps the row and answers Yes in the sector dialog. */
    private static void tapAndConfirm(ListView list, int position) {
        // The listener is called directly with no row view and the position as id, so the tap
        // needs no laid-out row.
        list.getOnItemClickListener().onItemClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the Yes click posted to the main looper before the test waits on the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joiningAndLeavingASectorChangeTheServersQueue() {
        ActivityController<SectorsActivity> c = Robolectric.buildActivity(SectorsActivity.class).setup();
        ListView list = c.get().findViewById(R.id.listSectors);
        // The list is filled from the server after setup, so the three rows are awaited before any
        // row is read.
        idleUntil(() -> list.getAdapter().getCount() == 3, "the sector list");
        assertEquals("Centre", rowText(list, 0, R.id.text1));

        tapAndConfirm(list, 0);
        // The trailing newline makes the line match whole: "car_line=1\n" is not found inside
        // "car_line=10\n", and "car_line=\n" only matches an empty value.
        awaitState("car_line=1\n");
        String you = c.get().getString(R.string.t_you);
        idleUntil(() -> rowText(list, 0, R.id.text2).startsWith(you), "the driver's place in sector 1");
        String place = gv.getSectors_list()[0][3];
        // Both numbers come from column 3 of sector row 0, so with a place of "1" the row reads
        // the t_you text, " 1", the t_of text, " 1".
        assertEquals(you + " " + place + c.get().getString(R.string.t_of) + " " + place, rowText(list, 0, R.id.text2));

        // The second tap on the same row leaves the sector: the server's value empties and column
        // 3 falls back to "0".
        tapAndConfirm(list, 0);
        awaitState("car_line=\n");
        idleUntil(() -> "0".equals(gv.getSectors_list()[0][3]), "sector 1 without the driver");
        c.pause().stop().destroy();
    }

    @Test
    public void aLongPressInTheFilteredListOpensTheInfoOfThatSector() {
        ActivityController<SectorsActivity> c = Robolectric.buildActivity(SectorsActivity.class).setup();
        ListView list = c.get().findViewById(R.id.listSectors);
        ((EditText) c.get().findViewById(R.id.editSectorName)).setText("sta");
        // "sta" leaves only "Station", which holds "Sta" and not "sta", so the filter ignores
        // case.
        idleUntil(() -> list.getAdapter().getCount() == 1, "the filtered list");
        assertEquals("Station", rowText(list, 0, R.id.text1));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The long press at filtered position 0 stores 1, not the filtered position.
        assertEquals(1, gv.getId_sector_list());
        SectorsInfo info = Robolectric.buildActivity(SectorsInfo.class, started(SectorsInfo.class)).setup().get();
        assertEquals("Station", ((TextView) info.findViewById(R.id.t1_tracker)).getText().toString());
        assertTrue(gv.getURL_sector_info().endsWith("&id_area=2"));
        // onKeyDown is called directly with a back key event rather than through the window.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", gv.getURL_sector_info()); // back stops asking for the sector's info
        c.pause().stop().destroy();
    }

    @Test
    public void theSectorInfoStopsRefreshingOnceANewOrderHasClosedIt() throws InterruptedException {
        // A one-row sector list set by hand, so SectorsInfo has data without waiting for the
        // server.
        gv.setSectors_list(new String[][]{{"1", "Centre", "3", "0"}});
        ActivityController<SectorsInfo> c = Robolectric.buildActivity(SectorsInfo.class).setup();
        // A new order makes the open SectorsInfo finish itself on its next tick.
        gv.setNew_order(true);
        idleUntil(() -> c.get().isFinishing(), "the new order closing the sector info");
        c.pause().stop().destroy();
        Thread.sleep(1500);
        // Sleeping 1.5 s and then idling lets a tick that was already waiting at destroy run once
        // and be used up.
        shadowOf(Looper.getMainLooper()).idle(); // the tick that was asleep at destroy
        gv.setNew_order(true);
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // The flag set after destroy is still true 2.5 seconds later, so no further tick read and
        // cleared it.
        assertTrue(gv.getNew_order()); // no later tick took it
    }
}
