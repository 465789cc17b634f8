/*
 * Shows the same yes/no confirmation as the client-in screen, but for one order picked from a
 * list. The order's list position and id come from intent extras. Yes passes them to
 * OrderContentUtil.setClientIn, sets RESULT_OK and finishes. No finishes without setting a result.
 */
package com.draremex.client;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Dimension;

import com.draremex.data.Global_vars;
import com.draremex.other.OrderContentUtil;

import taxi_905.drive.R;

public class ClientInActivityMyOrder extends BaseActivity {
    public static final int REQUEST_CODE_OK = 101;

    Global_vars gv;
    int id_list = 0;
    String id_order_select = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_in_message);
        gv = (Global_vars) getApplicationContext();
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults 0 and "0" stay. If extras exist but lack these keys, Bundle
        // gives 0 for id_list and null for id_order_select.
        if (extras != null) {
            id_list = extras.getInt("id_list");
            id_order_select = extras.getString("id_order_select");
        }

        ((TextView) findViewById(R.id.text_client_in_message)).setTextSize(Dimension.SP,gv.getTextSize()*20/100);
        ((Button) findViewById(R.id.btn_yes)).setTextSize(Dimension.SP,gv.getTextSize()*14/100);
        ((Button) findViewById(R.id.btn_no)).setTextSize(Dimension.SP,gv.getTextSize()*14/100);

    }

    @Override
    protected void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), ClientInActivityMyOrder.class);
        super.onResume();
    }

    /**
     * Uses the list position and order id read in onCreate, so both are fixed for the life of this
     * screen.
     */
    public void btn_yes(View view){
        OrderContentUtil orderContentUtil = new OrderContentUtil(this);
        orderContentUtil.setClientIn(gv, id_list, id_order_select);
        setResult(RESULT_OK);
        finish();
    }

    public void btn_no(View view){
        finish();
    }
}
