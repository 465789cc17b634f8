package com.draremex.client;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draremex.other.OrderContentUtil;

import taxi_905.drive.R;

/**
 * Asks whether the driver is at the pickup. Yes passes id_list and id_order_select to
 * setOnPosition and returns RESULT_OK; No or back gives RESULT_CANCELED.
 */
public class OnPositionActivity extends ClientInActivityMyOrder {
    public static final int REQUEST_CODE_OK = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.text_client_in_message)).setText(R.string.t_on_position_question);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MenuActivity.writeLastActivity(getBaseContext(), OnPositionActivity.class);
    }

    @Override
    public void btn_yes(View view) {
        new OrderContentUtil(this).setOnPosition(gv, id_list, id_order_select);
        setResult(RESULT_OK);
        finish();
    }
}
