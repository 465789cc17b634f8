package com.draremex.other;

import java.util.Arrays;

/**
 * Small static helpers: address check for the settings screen and array joining.
 */
public class Utilities {

    private Utilities() {
    }

    /**
     * True for an IPv4 address "a.b.c.d" with an optional ":port", each part a whole number
     * 0-255 and the port 1-65535.
     */
    public static boolean isIpAddress(String address) {
        if (address == null) return false;
        String host = address;
        int colon = host.indexOf(':');
        if (colon >= 0) {
            int port = toNumber(host.substring(colon + 1), 5);
            if (port < 1 || port > 65535) return false;
            host = host.substring(0, colon);
        }
        String[] parts = host.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            int value = toNumber(part, 3);
            if (value < 0 || value > 255) return false;
        }
        return true;
    }

    /** The value of 1..maxDigits ASCII digits, or -1 for anything else. */
    private static int toNumber(String text, int maxDigits) {
        if (text.isEmpty() || text.length() > maxDigits) return -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') return -1;
        }
        return Integer.parseInt(text);
    }

    /** A new array holding the items of a followed by those of b. */
    public static <T> T[] concat(T[] a, T[] b) {
        T[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
