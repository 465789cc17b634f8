package com.draremex.other;

import android.content.Context;
import android.net.Uri;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row of the server's pay_links block: [0] the name shown to the driver, [1] the payment page
 * address (may be empty).
 */
public class PayLink {

    private final String name;
    private final String url;

    public PayLink(String[] row) {
        name = row[0];
        url = row.length > 1 ? row[1].trim() : "";
    }

    /** Null when the row has no address. */
    public Uri getLink() {
        return url.isEmpty() ? null : Uri.parse(url);
    }

    /** The adapter's rows show this text. */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Shows each link's name in the given row layout, whose root is a TextView.
     */
    public static class Adapter extends ArrayAdapter<PayLink> {
        public Adapter(Context context, List<PayLink> links, int rowLayout) {
            super(context, rowLayout, links);
        }
    }
}
