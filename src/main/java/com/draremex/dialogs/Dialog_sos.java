/*
 * The alarm text is read from the shared application state once, in onCreate, so a later "#sos"
 * message does not change a window that is already open.
 */
package com.draremex.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import taxi_905.drive.R;

/**
 * The alarm raised by the server's "#sos" message: shows gv.getCall_sos() and keeps the screen on
 * until the driver presses Close.
 */
public class Dialog_sos extends Activity {

    Global_vars gv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sos);
        gv = (Global_vars) getApplicationContext();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Touches outside the window do not dismiss it.
        setFinishOnTouchOutside(false);

        TextView text = (TextView) findViewById(R.id.text_sos);
        text.setText(gv.getCall_sos());
        // The base 22 sp scales with the text-size setting in percent: a setting of 150 gives 33
        // sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22 * gv.getTextSize() / 100);
    }

    public void btn_close(View v) {
        finish();
    }
}
