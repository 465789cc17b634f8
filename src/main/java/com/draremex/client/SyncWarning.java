package com.draremex.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import taxi_905.drive.R;

/**
 * Opened by ServiceAction when the device clock is off from the server's time; the service has
 * stopped itself. Extra "PERIOD" (long, seconds) is how often the clock is checked; it is shown
 * in whole minutes, rounded up. The button opens the device's date settings.
 */
public class SyncWarning extends Activity {

    Global_vars gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_warning);
        gv = (Global_vars) getApplicationContext();

        long period = getIntent().getLongExtra("PERIOD", 0);
        TextView text = (TextView) findViewById(R.id.text_sync_warning);
        text.setText(getString(R.string.t_sync_warning, (period + 59) / 60));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);
    }

    public void btn_date_settings(View v) {
        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
        finish();
    }

    public void btn_close(View v) {
        finish();
    }
}
