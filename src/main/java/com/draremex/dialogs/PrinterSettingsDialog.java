package com.draremex.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import taxi_905.drive.R;

/**
 * Switches the Bluetooth printer on or off (default prefs "bluetooth_printer"). The result always
 * carries the stored state as "SelectPrinterActivityResult", so the caller's box follows it even
 * after Back.
 */
public class PrinterSettingsDialog extends Activity {

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.printer_settings_dialog);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean enabled = prefs.getBoolean("bluetooth_printer", false);
        // SetupActivity opens this screen only when its box is ticked, so the switch starts on.
        ((CheckBox) findViewById(R.id.printer_enable)).setChecked(true);
        setResult(RESULT_OK, new Intent().putExtra("SelectPrinterActivityResult", enabled));
    }

    public void btn_ok(View v) {
        boolean enabled = ((CheckBox) findViewById(R.id.printer_enable)).isChecked();
        prefs.edit().putBoolean("bluetooth_printer", enabled).apply();
        setResult(RESULT_OK, new Intent().putExtra("SelectPrinterActivityResult", enabled));
        finish();
    }
}
