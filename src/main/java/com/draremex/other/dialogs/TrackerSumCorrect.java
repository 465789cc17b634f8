/*
 * Dialog activity that lets the user type a sum correction and stores it on the shared application
 * object when OK is pressed; cancel closes it without changing the stored value.
 */
package com.draremex.other.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.other.ActivityDialog;

import taxi_905.drive.R;

public class TrackerSumCorrect extends ActivityDialog {
	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tracker_sum_correct);
		
		// The cast only works when the app's application class is Global_vars; otherwise it throws
		// ClassCastException.
		gv= (Global_vars) this.getApplicationContext();
	}

	public void okClick(View v)
	{
		EditText sumEdit=(EditText)findViewById(R.id.editSum);
		try
		{			
			gv.setSumm_correct(Double.parseDouble(sumEdit.getText().toString()));
		}
		catch (NumberFormatException e)
		{
			// Empty or non-numeric text such as "abc" stores 0 instead of keeping the previous
			// correction.
			gv.setSumm_correct(0);
		}
		finish();
	}	
	
	/**
	 * Запишем историю о последней запущеной активности
	 */
	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), TrackerSumCorrect.class);
		super.onResume();
	}		

	public void cancelClick(View view) {
		finish();
	}
	
}
