/*
 * Robolectric tests that start ServiceAction against the stub server through StandIn, dispatch a
 * message, "#sos" or auction notice, then check which screen opens and what the driver's reply
 * leaves in Global_vars and in the stub server's state. The message, auction and clock-warning
 * screens are also built directly with prepared data. Every test shares the application object as
 * Global_vars. setUp clears the static NewAuctionActivity.activity, and tearDown stops the
 * service, which only some tests start.
 */
package com.draremex.client;

import static com.draremex.StubServer.awaitState;
import static com.draremex.StubServer.idleUntil;
import static com.draremex.client.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_sos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;

import taxi_905.drive.R;

/** Messages, the "#sos" alarm and auctions sent by the dispatcher, the driver's answers, and the clock warning. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticesTest {

    private Global_vars gv;
    /**
     * This is set only by tests that start the service. It stays null in the others, which is why
     * tearDown checks it.
     */
    private ServiceController<ServiceAction> service;

    @Before
    public void setUp() {
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        // A screen left in the static field by an earlier test would otherwise satisfy or break
        // the assertSame and assertNull checks in the auction test.
        NewAuctionActivity.activity = null;
    }

    @After
    public void tearDown() {
        if (service != null) StubServer.stop(service);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aMessageOpensTheMessageScreenOnceAndTheAnswerReachesTheServer() {
        service = StandIn.startService();
        // "%20" is an encoded space, so the screen must show "Come to the office".
        StubServer.dispatch("message?text=Come%20to%20the%20office");
        Intent open = started(NewMessageActivity.class);
        // Flag 0 opens the newest stored message first, as the stepping test shows.
        assertEquals(0, open.getIntExtra("CURRENT_MESSAGE_FLAG", -1));

        NewMessageActivity screen = Robolectric.buildActivity(NewMessageActivity.class, open).setup().get();
        assertEquals("Come to the office", text(screen, R.id.text_message));
        ((EditText) screen.findViewById(R.id.edit_answer)).setText("On my way, 5 min");
        screen.btn_answer(null);
        assertTrue(screen.isFinishing());
        // awaitState waits for the stub server to record the answer, which proves that the
        // service's polling sent it.
        awaitState("driver_messages=On my way, 5 min\n");
        // The queued answer is emptied only after the server's set_message reply is handled, not
        // when Answer is pressed.
        idleUntil(() -> gv.getURL_message().isEmpty(), "the set_message reply");

        // A message, then "#clear" on the next poll: the message screen opens once and no message stays stored.
        StubServer.dispatch("message?text=Road%20closed%20on%20Mira");
        // "%23" encodes '#', so the second notice is the "#clear" command and not a message to
        // show.
        StubServer.dispatch("message?text=%23clear");
        idleUntil(() -> gv.getFileStreamPath(gv.getF_message()).length() == 0, "the cleared message file");
        assertNull(gv.getMessage());
        int shown = 0;
        Intent next;
        // The loop drains every started activity and counts only NewMessageActivity, because the
        // app may open other screens meanwhile.
        while ((next = shadowOf(gv).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(NewMessageActivity.class.getName())) shown++;
        }
        // Two notices arrived but only one opened the screen, so "#clear" opens nothing.
        assertEquals(1, shown);
    }

    @Test
    public void messagesStepFromTheNewestToOlderOnesAndAnEmptyAnswerSendsNothing() throws Exception {
        // Mode 0 replaces the file. Each CRLF-separated line is "date|text", with the newest line
        // first.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(gv.getF_message(), 0)) {
            out.write("10.01.25 12:00|third|with a bar\r\n10.01.25 11:00|second\r\n09.01.25 08:00|first\r\n".getBytes());
        }
        NewMessageActivity screen = Robolectric.buildActivity(NewMessageActivity.class,
                new Intent().putExtra("CURRENT_MESSAGE_FLAG", 0)).setup().get();
        // Only the first bar separates the date, so any later bar stays part of the text.
        assertEquals("third|with a bar", text(screen, R.id.text_message));
        // The date shows two spaces and then "(position/count)", here 1 of 3 messages.
        assertEquals("10.01.25 12:00  (1/3)", text(screen, R.id.text_message_date));
        assertFalse(screen.findViewById(R.id.btn_prev).isEnabled());
        // Two steps move from position 1 to 3, the oldest message, which disables Next.
        screen.btn_next(null);
        screen.btn_next(null);
        assertEquals("first", text(screen, R.id.text_message));
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
        screen.btn_prev(null);
        assertEquals("second", text(screen, R.id.text_message));

        ((EditText) screen.findViewById(R.id.edit_answer)).setText("   ");
        // An answer of only spaces counts as empty. Nothing is queued and the screen stays open.
        screen.btn_answer(null);
        assertEquals("", gv.getURL_message());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sosOpensTheAlarmInsteadOfAMessage() {
        service = StandIn.startService();
        StubServer.dispatch("message?text=%23sos%20Car%20205%20needs%20help");
        Intent open = started(Dialog_sos.class);
        Intent next;
        // Any NewMessageActivity start fails the test, so "#sos" must not also open a message.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(next.getComponent().getClassName().equals(NewMessageActivity.class.getName()));
        }
        Dialog_sos alarm = Robolectric.buildActivity(Dialog_sos.class, open).setup().get();
        // The alarm shows the whole text, including the "#sos" prefix.
        assertEquals("#sos Car 205 needs help", text(alarm, R.id.text_sos));
        alarm.btn_close(null);
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void anAuctionOpensItsScreenAndTheBidReachesTheServer() {
        service = StandIn.startService();
        StubServer.dispatch("auction?id=7&text=Airport%20run");
        Intent open = started(NewAuctionActivity.class);
        ActivityController<NewAuctionActivity> c = Robolectric.buildActivity(NewAuctionActivity.class, open).setup();
        // onCreate stores the screen in the static field, and destroy clears it at 139.
        assertSame(c.get(), NewAuctionActivity.activity);
        assertEquals("Airport run", text(c.get(), R.id.text_auction));

        ((EditText) c.get().findViewById(R.id.edit_bid)).setText("250");
        c.get().btn_bid(null);
        // The bid is queued in slot 0 of the set_auction array, in the format
        // "&set_auction=1&id_auction=<id>&bid=<bid>".
        assertEquals("&set_auction=1&id_auction=7&bid=250", gv.getURL_set_auction()[0]);
        c.pause().stop().destroy();
        assertNull(NewAuctionActivity.activity);
        awaitState("bids=7:250\n");
        // The slot returns to null once the server's reply is handled.
        idleUntil(() -> gv.getURL_set_auction()[0] == null, "the set_auction reply");
        assertTrue(StubServer.state().contains("auctions=\n"));
    }

    @Test
    public void passTakesTheFirstFreeSlotAndAnEmptyBidOrNoAuctionSendsNothing() {
        // Slot 0 is already taken, so a pass must go into slot 1.
        gv.getURL_set_auction()[0] = "&set_auction=1&id_auction=3&bid=90";
        // An auction row is {id, text, start price}.
        gv.setAuction(new String[][]{{"9", "Station", "120"}});
        NewAuctionActivity screen = Robolectric.buildActivity(NewAuctionActivity.class).setup().get();
        assertEquals(screen.getString(R.string.t_auction_start_price) + " 120", text(screen, R.id.text_auction_price));
        ((EditText) screen.findViewById(R.id.edit_bid)).setText("");
        screen.btn_bid(null);
        // An empty bid queues nothing in the free slot.
        assertNull(gv.getURL_set_auction()[1]);
        screen.btn_pass(null);
        // A pass sends set_auction=0 with no bid.
        assertEquals("&set_auction=0&id_auction=9", gv.getURL_set_auction()[1]);

        gv.setAuction(null);
        // With no auction data, the screen finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(NewAuctionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void clockWarningShowsTheCheckPeriodInMinutesAndOpensTheDateSettings() {
        SyncWarning warning = Robolectric.buildActivity(SyncWarning.class, new Intent().putExtra("PERIOD", 90L)).setup().get();
        // A period of 90 is shown as 2 in the t_sync_warning text, so 1.5 minutes is rounded up to
        // 2.
        assertEquals(warning.getString(R.string.t_sync_warning, 2), text(warning, R.id.text_sync_warning));
        warning.btn_date_settings(null);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(warning).getNextStartedActivity().getAction());
        // The warning closes once the system date settings have been opened.
        assertTrue(warning.isFinishing());
    }
}
