/*
 * Shows the splash screen with the app name and version, adjusting the labels for certain package
 * names. It then requests location permissions through PermissionApplication, adding
 * external-storage writing on devices below API 33. Once they are granted, MenuActivity opens
 * after SPLASH_TIME_OUT milliseconds and the splash closes. If they are denied, the splash closes
 * without opening the menu. onRequestPermissionsResult forwards the system's answer to the helper.
 */
package com.draremex.client;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.PermissionApplication;

public class SplashScreenActivity extends BaseActivity {
	Global_vars gv;
	
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 3000;
	private PermissionApplication mPermission;
	private final String[] mPermissionsOldDevices = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private final String[] mPermissionsNewDevices = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		String app_package = getApplicationContext()
				.getPackageName();

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		
		// Replaces every "DRIVER" in the first label's text with a single space.
		textView1.setText(textView1.getText().toString().replace("DRIVER", " "));
		
		// For one package name the first label gets a fixed title and the second line is hidden.
		if (app_package.equals("driver.edst")) {
			textView1.setText("Demo Cab");
			textView2.setVisibility(View.GONE);
		}
		
		gv = (Global_vars) getApplicationContext();

		TextView appVersionView = (TextView) findViewById(R.id.appVersion);
		appVersionView.setText(String.format("v. %s", BuildConfig.VERSION_NAME));

		// From API 33 (TIRAMISU) on, WRITE_EXTERNAL_STORAGE is left out of the request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mPermission = new PermissionApplication(mPermissionsNewDevices, this);
		} else {
			mPermission = new PermissionApplication(mPermissionsOldDevices, this);
		}
		mPermission.getCheckPermission(this, getListener());

		if(app_package.equals("faeton.drive")) {
			textView1 .setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			((TextView) findViewById(R.id.site)).setVisibility(View.GONE);
		}

	}

	private PermissionApplication.OnPermissionListener getListener() {
		return new PermissionApplication.OnPermissionListener() {
			@Override
			public void onPermissionGranted() {
				// Posts to the main looper so startActivity runs on the UI thread after the 3000
				// ms delay.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					startActivity(new Intent(SplashScreenActivity.this, MenuActivity.class));
					finish();
				}, SPLASH_TIME_OUT);
			}

			@Override
			public void onPermissionDenied(String[] permissionsDenied) {
				finish();
			}
		};
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the system's grant results to the helper created in onCreate.
		if (mPermission != null) mPermission.getRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
