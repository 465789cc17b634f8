package com.draremex.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The address check that guards SetupActivity's number formula. */
public class UtilitiesTest {

    @Test
    public void ipAddressAcceptsFourPartsOfZeroTo255WithAnOptionalPort() {
        assertTrue(Utilities.isIpAddress("255.255.255.255"));
        assertTrue(Utilities.isIpAddress("10.0.0.1:65535"));
        for (String bad : new String[]{null, "1.2.3", "256.1.1.1", "+1.2.3.4", "1.2.3.4:65536"}) {
            assertFalse(String.valueOf(bad), Utilities.isIpAddress(bad));
        }
    }
}
