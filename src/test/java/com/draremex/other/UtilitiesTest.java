package com.draremex.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The address check that guards SetupActivity's number formula, and concat. */
public class UtilitiesTest {

    @Test
    public void ipAddressAcceptsFourPartsOfZeroTo255WithAnOptionalPort() {
        for (String ok : new String[]{"0.0.0.0", "1.2.3.4", "255.255.255.255", "10.0.0.1:80", "10.0.0.1:65535"}) {
            assertTrue(ok, Utilities.isIpAddress(ok));
        }
        for (String bad : new String[]{null, "", "localhost", "1.2.3", "1.2.3.4.5", "256.1.1.1", "1.2.3.x",
                "1..3.4", "1.2.3.4.", "-1.2.3.4", "+1.2.3.4", " 1.2.3.4", "1.2.3.4:", "1.2.3.4:0",
                "1.2.3.4:65536", "1.2.3.4:8a", "1.2.3.4:80:81", "0001.2.3.4", "99999999999.1.1.1"}) {
            assertFalse(String.valueOf(bad), Utilities.isIpAddress(bad));
        }
    }

    @Test
    public void concatKeepsOrder() {
        assertArrayEquals(new String[]{"a", "b", "c"}, Utilities.concat(new String[]{"a"}, new String[]{"b", "c"}));
        assertArrayEquals(new String[]{"b"}, Utilities.concat(new String[0], new String[]{"b"}));
    }
}
