/*
 * The list labels are built from the reason rows in row order, so the tapped position indexes
 * straight back into the same row, and its id goes into the result.
 */
package com.draremex.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import taxi_905.drive.R;

/**
 * Lists the server's reasons for cancelling an own order (gv.getCancelReasons(): [0] reason id,
 * [1] text). A tap returns RESULT_OK with "REASON_VALUE" =
 * "&id_order=<CURRENT_ORDER_FLAG>&reason=<reason id>&tzt=<time>", which the caller queues after
 * "&take_order=5". Back returns RESULT_CANCELED.
 */
public class Dialog_order_cancel_reason extends ActivityDialog {
    Global_vars gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_reason);
        gv = (Global_vars) getApplicationContext();
        setTitle(R.string.t_cancel_reason);
        String id_order = getIntent().getStringExtra("CURRENT_ORDER_FLAG");
        // A null reason table gives an empty list, so the driver can only leave with Back.
        String[][] reasons = gv.getCancelReasons() != null ? gv.getCancelReasons() : new String[0][];
        String[] texts = new String[reasons.length];
        // A row with one column shows its id as the label: {"3"} shows "3", while {"3","No
        // client"} shows "No client".
        for (int i = 0; i < reasons.length; i++)
            texts[i] = reasons[i][reasons[i].length > 1 ? 1 : 0];
        ListView list = findViewById(R.id.list_cancel_reason);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // The reason id is URL-encoded because it goes into a query fragment; the order id
                // from the intent is appended as given.
                String value = "&id_order=" + id_order + "&reason=" + URLEncoder.encode(reasons[position][0], "UTF-8")
                        + "&tzt=" + gv.getTZtimeEncode();
                setResult(RESULT_OK, new Intent().putExtra("REASON_VALUE", value));
            } catch (UnsupportedEncodingException ignored) {
            }
            // If setResult was not reached, for example because encoding threw, the activity
            // finishes with RESULT_CANCELED.
            finish();
        });
    }
}
