/*
 * Shows a yes/no confirmation, with text sized from the global text size. Yes calls
 * OrderContentUtil.setClientInAfterWait with the Global_vars object, sets RESULT_OK and finishes.
 * No just finishes, so the caller sees the default canceled result.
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

public class ClientInActivity extends BaseActivity {
    public static final int REQUEST_CODE_OK = 103;

    Global_vars gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_in_message);
        gv = (Global_vars) getApplicationContext();

        ((TextView) findViewById(R.id.text_client_in_message)).setTextSize(Dimension.SP,gv.getTextSize()*20/100);
        ((Button) findViewById(R.id.btn_yes)).setTextSize(Dimension.SP,gv.getTextSize()*14/100);
        ((Button) findViewById(R.id.btn_no)).setTextSize(Dimension.SP,gv.getTextSize()*14/100);
    }


    /**
     * Takes a View parameter so it can serve as a click handler. The order update runs before the
     * result is set and the screen closes.
     */
    public void btn_yes(View view){
        OrderContentUtil orderContentUtil = new OrderContentUtil(this);
        orderContentUtil.setClientInAfterWait(gv);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResume() {
        MenuActivity.writeLastActivity(getBaseContext(), ClientInActivity.class);
        super.onResume();
    }

    public void btn_no(View view){
        finish();
    }
}
