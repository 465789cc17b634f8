/*
 * Exercises the windows shown for an assigned order: Dialog_order_accept, Dialog_order_accept_adv
 * and ServiceAction's own alert, plus the Dialogstar rating window. setUp stores one assigned
 * order 101 with the client's coordinates, the minute choices 5/10/15/20 and the driver's
 * position, and switches polling off. Each test then checks what a window puts into the take_order
 * queue, whether it clears the assignment, and whether polling is switched back on.
 */
package com.draremex.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draremex.client.ServiceAction;
import com.draremex.data.Global_vars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import taxi_905.drive.R;

/**
 * The assigned-order windows (refuse, the proposed minutes of the _adv one, the reset, back, the service's own
 * dialog) and the rating window.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDialogsTest {

    private Global_vars gv;

    @Before
    public void setUp() {
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        // The four minute choices; without a driver position the advanced window shows them all,
        // the fourth being 20.
        gv.setButton(new String[]{"5", "10", "15", "20"});
        gv.setLatitude(50.45);
        gv.setLongitude(30.52);
        // The client is 0.04 degrees (4.45 km) north of the driver.
        gv.setOrder_assigned(new String[][]{{"101", "Lenina 1", "", "", "", "1", "", "", "0", "1", "50.49", "30.52", "85", "1"}});
        // Polling starts off so the tests can see the windows switch it back on.
        gv.setUpdate_http(false);
    }

    @Test
    public void refusedAssignmentIsQueuedAndCleared() {
        Dialog_order_accept dialog = Robolectric.buildActivity(Dialog_order_accept.class).setup().get();
        // The second address is empty: no " - " after the first.
        assertTrue(((TextView) dialog.findViewById(R.id.text_order_accept)).getText().toString().startsWith("Lenina 1\n"));
        // Refusing queues take_order=5 with an echo id, clears the assignment, resumes polling and
        // closes the window.
        dialog.btn_refuse_Click(null);
        assertTrue(gv.getURL_take_order_list()[0].startsWith("&take_order=5&id_order=101&tzt="));
        assertNotNull(gv.getURL_take_order_id_list()[0]);
        assertNull(gv.getOrder_assigned());
        assertTrue(gv.getUpdate_http());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void serviceAssignmentDialogShowsTheOrderAndItsCancelRefuses() {
        // The alert's message names the tariff from this list, and "Standard" appears in it.
        gv.setTarif_list(new String[][]{{"Any"}, {"Standard"}});
        Robolectric.buildService(ServiceAction.class).create().get().onCreateAssignOrderDialogFirst();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("Lenina 1\nTariff: Standard\n"));
        // The neutral button refuses just like the refuse button: it queues take_order=5 and
        // clears the assignment.
        shown.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gv.getURL_take_order_list()[0].startsWith("&take_order=5&id_order=101&tzt="));
        assertNull(gv.getOrder_assigned());
    }

    @Test
    public void advancedWindowProposesTheTimeToDriveToTheClient() {
        Dialog_order_accept_adv dialog = Robolectric.buildActivity(Dialog_order_accept_adv.class).setup().get();
        Button proposed = dialog.findViewById(R.id.btn_minutes_0);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_minutes_1).getVisibility());
        // 4.45 km at 30 km/h is 8.9 minutes, shown as 9; the other minute buttons are hidden.
        assertTrue(proposed.getText().toString(), proposed.getText().toString().startsWith("9 ")); // 4.45 km at 30 km/h: 8.9 min

        proposed.performClick();
        // The proposed minutes go into the take_order=1 request.
        assertTrue(gv.getURL_take_order_list()[0], gv.getURL_take_order_list()[0].startsWith("&take_order=1&minutes=9&id_order=101&tzt="));
        assertNull(gv.getOrder_assigned());
        assertTrue(gv.getUpdate_http());
    }

    @Test
    public void advancedWindowOffersTheUsualChoicesWithoutADriverPosition() {
        // A latitude of 0 gives no distance to the client, so the usual choices are shown.
        gv.setLatitude(0);
        Dialog_order_accept_adv dialog = Robolectric.buildActivity(Dialog_order_accept_adv.class).setup().get();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_minutes_3).getVisibility());
        assertTrue(((Button) dialog.findViewById(R.id.btn_minutes_3)).getText().toString().startsWith("20 "));
    }

    @Test
    public void unansweredAssignmentIsClearedAfterTheResetTime() {
        gv.setReset_order(30);
        Dialog_order_accept dialog = Robolectric.buildActivity(Dialog_order_accept.class).setup().get();
        // The assignment survives 29 s of a 30 s reset time. The next second clears it without
        // queuing any reply, resumes polling and closes the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNotNull(gv.getOrder_assigned());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(gv.getOrder_assigned());
        assertNull(gv.getURL_take_order_list()[0]);
        assertTrue(gv.getUpdate_http());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void backLeavesTheOrderAssignedAndLetsThePollGoOn() {
        gv.setReset_order(30);
        ActivityController<Dialog_order_accept> dialog = Robolectric.buildActivity(Dialog_order_accept.class).setup();
        // Back closes the window, and once it is destroyed its reset no longer fires. After 31 s
        // the order is still assigned and nothing has been queued.
        dialog.get().onBackPressed();
        assertTrue(dialog.get().isFinishing());
        dialog.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(gv.getUpdate_http());
        assertNotNull(gv.getOrder_assigned());
        assertNull(gv.getURL_take_order_list()[0]);
    }

    @Test
    public void ratingOpensOnceAndQueuesStarsWithTheComment() {
        // Opening the rating window sets id_star_order to "-1", so it opens only once per finished
        // order.
        SharedPreferences prefs = gv.getSharedPreferences("StarDialog", 0);
        prefs.edit().putString("id_star_order", "77").commit();
        gv.set_last_order("77");
        gv.set_isCommentR(true);
        Dialogstar star = Robolectric.buildActivity(Dialogstar.class).setup().get();
        assertEquals("-1", prefs.getString("id_star_order", ""));
        Button send = star.findViewById(R.id.btn_star_send);
        // Send starts disabled.
        assertFalse(send.isEnabled());

        ((RatingBar) star.findViewById(R.id.rating_star)).setRating(4);
        ((EditText) star.findViewById(R.id.edit_star_comment)).setText("Nice & quiet");
        send.performClick();
        // The comment is form-encoded: the space becomes + and & becomes %26.
        assertEquals("&take_order=7&id_order=77&stars=4&comment=Nice+%26+quiet", gv.getURL_take_order_list()[0]);
        assertTrue(star.isFinishing());
    }
}
