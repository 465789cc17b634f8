/*
 * Checks the URL that buildUrl assembles for one poll from Global_vars. It carries the active
 * address, the login and password form-encoded, the position, the one-off login and sos fragments,
 * and only the first entry of each request queue with its echo id appended. A get_time request is
 * added according to the time-sync period.
 */
package com.draremex.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The poll request GetHTTPdata builds. */
@RunWith(RobolectricTestRunner.class)
public class GetHTTPdataTest {

    private Global_vars gv;

    @Before
    public void setUp() {
        gv = (Global_vars) RuntimeEnvironment.getApplication();
        StubServer.prepare(gv);
    }

    @Test
    public void pollCarriesCredentialsFragmentsAndOnlyQueueHeadsWithTheirEchoIds() throws Exception {
        gv.setS_ip_address_active("localhost");
        gv.setS_login("driver 101");
        gv.setS_pass("p&w=1");
        gv.setLatitude(50.5);
        gv.setLongitude(30.25);
        gv.setURL_login("&get_login=1");
        gv.setURL_sos("&set_sos=1");
        gv.getURL_set_order_list()[0] = "&set_order=1&id_order=101";
        gv.getURL_set_order_list()[1] = "&set_order=1&id_order=102";
        gv.getURL_take_order_list()[0] = "&take_order=2&id_order=7&tzt=x";
        gv.getURL_take_order_id_list()[0] = "41";
        gv.getURL_take_order_list()[1] = "&take_order=3&id_order=7&tzt=x";
        gv.getURL_take_order_id_list()[1] = "42";
        gv.getURL_left_order()[0] = "&set_left_order=1&price=80&distance=1000&tzt=y";
        gv.getURL_left_order_id()[0] = "9";
        gv.setNeedTimeSync(true);
        gv.setTimeSyncPeriod(3600);
        GetHTTPdata poll = new GetHTTPdata(null, gv);

        String url = poll.buildUrl();
        // "driver 101" becomes driver+101 and "p&w=1" becomes p%26w%3D1.
        assertTrue(url, url.startsWith("http://localhost/taxi/driver.php?login=driver+101&pass=p%26w%3D1&key=1"
                + "&lat=50.5&lon=30.25"));
        assertTrue(url, url.contains("&get_login=1") && url.contains(gv.getURL_login_id()) && url.contains("&set_sos=1"));
        // Only the first entry of each queue is sent; the second waits for a later round.
        assertTrue(url, url.contains("&set_order=1&id_order=101") && !url.contains("id_order=102"));
        assertTrue(url, url.contains("&take_order=2&id_order=7&tzt=x&take_order_id=41") && !url.contains("take_order=3"));
        // The street-order entry carries its id as left_order_id.
        assertTrue(url, url.contains("&set_left_order=1&price=80&distance=1000&tzt=y&left_order_id=9"));
        // With sync on, the first round ends by asking for the server time.
        assertTrue(url, url.endsWith("&get_time=1"));

        // The next round reads the address again; the time is asked again only after the period.
        gv.setS_ip_address_active("127.0.0.1:8080");
        // The address is read again on every round. Within the 3600 period no time is asked for,
        // and a period of 0 asks again.
        String next = poll.buildUrl();
        assertTrue(next, next.startsWith("http://127.0.0.1:8080/taxi/driver.php?"));
        assertFalse(next, next.contains("get_time"));
        gv.setTimeSyncPeriod(0);
        assertTrue(poll.buildUrl().endsWith("&get_time=1"));
    }
}
