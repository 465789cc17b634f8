package com.draremex.client;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.OrderContentUtil;

import taxi_905.drive.R;

/**
 * Shows the auction in gv.getAuction() (row 0: [0] id, [1] text, [2] start price, may be absent)
 * and queues the driver's bid or pass in URL_set_auction. While it shows, activity is set, so
 * ServiceAction opens no second auction screen.
 */
public class NewAuctionActivity extends Activity {

    public static Activity activity = null;

    Global_vars gv;
    String id_auction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_auction_layout);
        gv = (Global_vars) getApplicationContext();
        activity = this;

        // The next reply without an auction nulls gv's copy, so row 0 is read once here.
        String[][] auction = gv.getAuction();
        if (auction == null || auction[0].length < 1) {
            finish();
            return;
        }
        id_auction = auction[0][0];
        TextView text = (TextView) findViewById(R.id.text_auction);
        text.setText(auction[0].length > 1 ? auction[0][1] : "");
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);
        if (auction[0].length > 2 && auction[0][2].length() > 0) {
            ((TextView) findViewById(R.id.text_auction_price)).setText(getString(R.string.t_auction_start_price) + " " + auction[0][2]);
            ((EditText) findViewById(R.id.edit_bid)).setText(auction[0][2]);
        }
    }

    /**
     * Puts the request into the first free slot of the auction queue. A full queue drops it.
     */
    private void queue(String request) {
        OrderContentUtil.queue(gv.getURL_set_auction(), null, request);
    }

    /** An empty amount sends nothing. */
    public void btn_bid(View v) {
        String bid = ((EditText) findViewById(R.id.edit_bid)).getText().toString().trim();
        if (bid.length() > 0) {
            queue("&set_auction=1&id_auction=" + id_auction + "&bid=" + bid);
            finish();
        }
    }

    public void btn_pass(View v) {
        queue("&set_auction=0&id_auction=" + id_auction);
        finish();
    }

    @Override
    public void onDestroy() {
        if (activity == this) activity = null;
        super.onDestroy();
    }
}
