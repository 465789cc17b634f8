/*
 * Runs ServiceAction against StubServer through real poll rounds and waits with idleUntil for
 * Global_vars to change. The first test follows a login reply, the order lists, a new-order toast,
 * two queued take_order steps and the brand logo. It then checks that stopping the service removes
 * its providers-changed receiver and location listeners. The second test points the active address
 * at a closed port and checks the switch to the second address once the offline window has passed.
 * tearDown stops any service a test left running.
 */
package com.draremex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.draremex.StubServer.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.draremex.StubServer;
import com.draremex.client.ServiceAction;
import com.draremex.data.Global_vars;
import com.draremex.other.Brand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** ServiceAction polling the stand-in dispatch server through GetHTTPdata. */
@RunWith(RobolectricTestRunner.class)
public class ServicePollingTest {

    private Application app;
    private Global_vars gv;
    private LocationManager locations;
    private ServiceController<ServiceAction> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gv = (Global_vars) app;
        StubServer.prepare(gv);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        // service is null when the test has already stopped it itself.
        if (service != null) StubServer.stop(service);
    }

    @Test
    public void pollingFillsGlobalVarsAndAcknowledgedRequestsLeaveTheirQueues() throws Exception {
        gv.setS_ip_address("localhost");
        gv.setS_ip_address_active("localhost");
        gv.setURL_login("&get_login=1");
        gv.getURL_set_order_list()[0] = "&set_order=1&id_order=102";
        // startCommand starts the polling and registers the receiver checked next.
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));

        idleUntil(() -> gv.getLog_in() != null, "the login reply");
        assertEquals("Ivan Petrov", gv.getLog_in()[0][3]);
        assertEquals(2000, gv.getHttp_timer()); // login column 39, in seconds
        assertEquals("Standard", gv.getTarif_list()[1][0]);
        assertEquals("9", gv.getTarif_km()[0][3]);
        assertEquals("Baggage", gv.getTariff_add_list(0).getName());
        assertEquals("1", gv.getArea_border()[0][0]);
        // The login fragment is cleared once answered, so it is sent only once.
        assertEquals("", gv.getURL_login());
        // Login column 72 "f" locks the tariff; the setup file the reply wrote keeps the lock.
        assertFalse(gv.isTariffChangingOnSelfOrderAllowed());
        // Reloading the setup file written from the reply restores the lock, even after the flag
        // has been changed in memory.
        gv.setChangeTariffParameter(false);
        service.get().loadLoginSetup();
        assertFalse(gv.isTariffChangingOnSelfOrderAllowed());
        // The driver answered order 102: the server took it off the free list and offers it to him.
        assertNull(gv.getURL_set_order_list()[0]);
        assertEquals(1, gv.getOrder_list().length);
        assertEquals("101", gv.getOrder_list()[0][0]);
        assertEquals("201", gv.getPr_order_list()[0][0]);
        assertEquals("102", gv.getOrder_assigned()[0][0]);
        assertTrue(StubServer.state().contains("responded=102\n"));

        // New-order toast: the plain address, text size applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        CharSequence toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(androidx.media.R.id.text)).getText();
        assertTrue(toast.toString(), toast.toString().startsWith("Lenina 1 - Mira 5\nQuiet ride"));
        AbsoluteSizeSpan size = ((Spanned) toast).getSpans(0, toast.length(), AbsoluteSizeSpan.class)[0];
        // The text size 23 is applied in dip.
        assertEquals(23, size.getSize());
        assertTrue(size.getDip());

        // Two queued steps: each leaves the queue only when the reply echoes its id.
        gv.getURL_take_order_list()[0] = "&take_order=1&minutes=5&id_order=102&tzt=" + gv.getTZtimeEncode();
        gv.getURL_take_order_id_list()[0] = "41";
        gv.getURL_take_order_list()[1] = "&take_order=2&id_order=102&tzt=" + gv.getTZtimeEncode();
        gv.getURL_take_order_id_list()[1] = "42";
        // Both steps are acknowledged in order; the first queue entry becomes empty once the
        // second has moved up and been echoed too.
        idleUntil(() -> gv.getURL_take_order_list()[0] == null, "both take_order replies");
        assertEquals("102", gv.getMy_order_list()[0][0]);
        assertNull(gv.getOrder_assigned());
        String state = StubServer.state();
        assertTrue(state, state.contains("accepted=102:5\n") && state.contains("on_position=102\n"));
        idleUntil(() -> Brand.getLogoFile(app).length() > 0, "the brand logo");

        // Stopping the service unregisters the receiver and removes every location listener it
        // added.
        StubServer.stop(service);
        service = null;
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void failedRoundsSwitchToTheSecondAddressOnceTheOfflineWindowHasPassed() throws Exception {
        // Port 9 has no listener here, so each round fails.
        gv.setS_ip_address("127.0.0.1:9"); // nothing listens there
        gv.setS_ip_address_active("127.0.0.1:9");
        gv.setS_ip_address2("localhost");
        gv.setRequest_timer("1");
        service = Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);

        idleUntil(() -> gv.getTime_service() > 0, "a failed round");
        // One failed round keeps the first address.
        assertEquals("127.0.0.1:9", gv.getS_ip_address_active());
        assertNull(gv.getOrder_list());

        Field window = ServiceAction.class.getDeclaredField("off_line_timer");
        window.setAccessible(true);
        // Moves the private offline timer 31 s into the past, so the offline window has passed
        // without waiting in real time.
        window.setLong(service.get(), System.currentTimeMillis() - 31000);
        idleUntil(() -> "localhost".equals(gv.getS_ip_address_active()), "the address switch");
        idleUntil(() -> gv.getOrder_list() != null, "a reply from the second address");
    }
}
