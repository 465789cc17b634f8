/*
 * Send stays disabled until the bar shows at least one star. It then builds one take_order=7
 * fragment from the last order's id, the whole-star count and the encoded comment, and hands it to
 * OrderContentUtil.queueTakeOrder; Close leaves without queueing anything.
 */
package com.draremex.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;
import com.draremex.other.OrderContentUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import taxi_905.drive.R;

/**
 * Rating of the last finished order (gv.get_last_order(), address gv.get_last_order_adress()):
 * 1-5 stars and, where the server allows it (gv.get_isCommentR()), a comment, queued for the
 * server. It opens once per order: opening resets the "StarDialog" order id to "-1".
 */
public class Dialogstar extends ActivityDialog {
    Global_vars gv;
    RatingBar rating;
    EditText comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_star);
        gv = (Global_vars) getApplicationContext();
        setTitle(R.string.t_rate_order);
        // The reset happens before any answer, so closing the window or leaving with Back still
        // counts as the one showing for that order.
        getSharedPreferences("StarDialog", MODE_PRIVATE).edit().putString("id_star_order", "-1").apply();
        ((TextView) findViewById(R.id.text_star_order)).setText(gv.get_last_order_adress());
        comment = findViewById(R.id.edit_star_comment);
        comment.setVisibility(gv.get_isCommentR() ? View.VISIBLE : View.GONE);
        Button send = findViewById(R.id.btn_star_send);
        send.setEnabled(false);
        rating = findViewById(R.id.rating_star);
        // Setting the bar back to zero disables Send again.
        rating.setOnRatingBarChangeListener((bar, stars, fromUser) -> send.setEnabled(stars >= 1));
    }

    public void btn_star_send(View view) {
        try {
            // The cast drops fractions, so 3.5 stars is sent as 3; a hidden, untouched comment
            // field sends "&comment=" with nothing after it.
            OrderContentUtil.queueTakeOrder(gv, "&take_order=7&id_order=" + gv.get_last_order() + "&stars=" + (int) rating.getRating()
                    + "&comment=" + URLEncoder.encode(comment.getText().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
        finish();
    }

    public void btn_star_close(View view) {
        finish();
    }
}
