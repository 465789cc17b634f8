/*
 * Asks the user to confirm an SOS. Yes stores the "&set_sos=1" request suffix in Global_vars with
 * setURL_sos and closes the screen, and No only closes it. The text sizes scale with
 * gv.getTextSize() as a percentage of base sizes of 20 and 14 sp.
 */
package com.draremex.client;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.draremex.data.Global_vars;

public class SosActivity extends BaseActivity {

	Global_vars gv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sos);
		gv = (Global_vars) getApplicationContext();

		((TextView) findViewById(R.id.text_t_ask_sos)).setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 20 * gv.getTextSize() / 100);

		((Button) findViewById(R.id.btn_yes)).setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);
		((Button) findViewById(R.id.btn_no)).setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 14 * gv.getTextSize() / 100);
		
	}

	public void btn_yes(View v) {
		gv.setURL_sos("&set_sos=1");
		this.finish();
	}

	public void btn_no(View v) {
		this.finish();
	}

}
