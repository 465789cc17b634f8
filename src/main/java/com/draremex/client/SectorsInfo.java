/*
 * Shows the vehicles of the selected sector as rows of coloured car icons and refreshes them once
 * a second. onCreate works out how many icons fit in a row from the screen width and the car
 * drawable's size. It reads the selected sector from the lists held in Global_vars and stores a
 * request suffix there with setURL_sector_info. A background thread posts an empty message each
 * second to a main-thread Handler, which calls checkAndUpdate to rebuild the rows from
 * gv.getAreas_info(). Back and onDestroy stop that loop, and a pending new order switches the app
 * to OrderActivity.
 */
package com.draremex.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.draremex.data.Global_vars;

import java.util.concurrent.TimeUnit;

public class SectorsInfo extends BaseActivity {

	Global_vars gv;
	/**
	 * Icons per row. It is static and public, so it is shared by every instance. Each onCreate
	 * recomputes it before any refresh reads it.
	 */
	public static int count = 5;
	/**
	 * Volatile, because the background loop reads it while the UI thread clears it.
	 */
	volatile boolean active = true;
	private Handler mHandler;
	public LayoutInflater inflater;
	public ViewGroup insertPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sectors_info_layout);
		inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		insertPoint = (ViewGroup) findViewById(R.id.sector_info);

		RelativeLayout carView = (RelativeLayout) inflater.inflate(
				R.layout.car_info_layout, null);

		ImageView image = (ImageView) carView.findViewById(R.id.car);

		int car_info_width = image.getWidth();

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int img_width;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource decodes no pixels and returns no bitmap. It
		// only fills options.outWidth and outHeight.
		options.inJustDecodeBounds = true;
		@SuppressWarnings("deprecation")
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.car_info, options);

		final float scale = Resources.getSystem().getDisplayMetrics().density;

		img_width = options.outWidth;

		// Divides the screen width by the icon width plus 6, both scaled by density. For example,
		// width 1080 px, img_width 60 and scale 3 give 1080 / (180 + 18) = 5.45, which truncates
		// to 5 icons per row.
		count = (int) (width / (img_width * scale + 6 * scale));

		gv = (Global_vars) getApplicationContext();

		if (gv.getStyle_light() == 1) {
			((LinearLayout) findViewById(R.id.LL_SectorInfo))
					.setBackgroundResource(R.drawable.background_white);
			((TextView) findViewById(R.id.t1_tracker))
					.setTextColor(Color.BLACK);
		}

		// A Handler built with no Looper argument binds to the thread that creates it. Here that
		// is the UI thread, so checkAndUpdate can touch views. The message content is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkAndUpdate();
			}
		};

		// Sends one refresh per second until active is false, which Back and onDestroy set.
		new Thread(() -> {
			while (active == true) {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}).start();

		// Goes ahead only if the sector list exists and the selected index is inside it. In the
		// selected row, column 0 is the area id and column 1 is the title.
		if (gv.getSectors_list() != null
				&& gv.getSectors_list().length > gv.getId_sector_list()
				&& gv.getSectors_list()[gv.getId_sector_list()].length > 0) {
			((TextView) findViewById(R.id.t1_tracker))
					.setText(gv.getSectors_list()[gv.getId_sector_list()][1]);

			// For example, an area id "7" yields "&get_areas_info=1&id_area=7".
			String add_url = "&get_areas_info=1&id_area="
					+ gv.getSectors_list()[gv.getId_sector_list()][0];

			gv.setURL_sector_info(add_url);
		}

	}

	/**
	 * Back stops the refresh loop and clears the sector request suffix in gv. It then returns the
	 * default handling, which closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active = false;
			gv.setURL_sector_info("");
		}
		return super.onKeyDown(keyCode, event);

	}

	@SuppressLint("WrongConstant")
	private void checkAndUpdate() {
		if (gv.getSectors_list() == null)
			return;
		RelativeLayout carView;
		LinearLayout rowLayout;
		// Clears the previous grid so icons are not duplicated on each one-second tick.
		insertPoint.removeAllViews();

		rowLayout = new LinearLayout(this);
		rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER);

		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;

		String sector_name = new String(gv.getSectors_list()[gv
				.getId_sector_list()][1]);
		Log.e("fd09fkdffsdf", new Gson().toJson(gv.getAreas_info()));
		String sector_name_all;
		if (gv.getAreas_info() != null) {
			// l is the total number of area rows and appears in the title as the denominator.
			l = gv.getAreas_info().length;

			// The first row is attached before the loop, so it is there even when l is 0.
			insertPoint.addView(rowLayout);
			for (i = 0; i < l; i++) {
				if (gv.getAreas_info()[i].length <= 1
						|| !gv.getAreas_info()[i][1].equals("0")) {
					// j ends as the position right after the last such car
					j = i + 1;
					carView = (RelativeLayout) inflater.inflate(
							R.layout.car_info_layout, null);

					((TextView) carView.findViewById(R.id.call))
							.setText(gv.getAreas_info()[i][0]);
					((ImageView) carView.findViewById(R.id.car))
							.setImageResource(R.drawable.car_info);
					// k is the position within the current row. It restarts at 0 whenever a new
					// row begins.
					rowLayout.addView(carView, k, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					k++;
				} else
				if (gv.getAreas_info()[i].length > 3
						&& gv.getAreas_info()[i][3] != null
						&& gv.getAreas_info()[i][3].equals("1")) {

					carView = (RelativeLayout) inflater.inflate(
							R.layout.car_info_layout, null);

					((TextView) carView.findViewById(R.id.call))
							.setText(gv.getAreas_info()[i][0]);
					((ImageView) carView.findViewById(R.id.car))
							.setImageResource(R.drawable.car_info_yellow);
					rowLayout.addView(carView, k, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					k++;
				} else
				if (gv.getAreas_info()[i].length > 2
						&& gv.getAreas_info()[i][2] != null
						&& gv.getAreas_info()[i][2].equals("0")) {
					carView = (RelativeLayout) inflater.inflate(
							R.layout.car_info_layout, null);

					((TextView) carView.findViewById(R.id.call))
							.setText(gv.getAreas_info()[i][0]);
					((ImageView) carView.findViewById(R.id.car))
							.setImageResource(R.drawable.car_info_green);
					rowLayout.addView(carView, k, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					k++;

				} else
				if (gv.getAreas_info()[i].length >= 3
						&& gv.getAreas_info()[i][2] != null
						&& (gv.getAreas_info()[i][2].equals("1")
								|| gv.getAreas_info()[i][2].equals("2")
								|| gv.getAreas_info()[i][2].equals("3")
								|| gv.getAreas_info()[i][2].equals("4") || gv
								.getAreas_info()[i][2].equals("5"))) {
					carView = (RelativeLayout) inflater.inflate(
							R.layout.car_info_layout, null);

					((TextView) carView.findViewById(R.id.call))
							.setText(gv.getAreas_info()[i][0]);
					((ImageView) carView.findViewById(R.id.car))
							.setImageResource(R.drawable.car_info_red);
					rowLayout.addView(carView, k, new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					k++;
				}

				// Breaks rows by the array index i, not by how many icons were added. A row can
				// therefore hold fewer than count icons. When l is an exact multiple of count, an
				// empty trailing row is appended.
				if ((i + 1) % count == 0) {
					rowLayout = new LinearLayout(this);
					rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					rowLayout.setOrientation(LinearLayout.HORIZONTAL);
					rowLayout.setGravity(Gravity.CENTER);
					insertPoint.addView(rowLayout);
					k = 0;
				}

			}
		}
		// For example, with l = 4 and plain icons at i = 0 and i = 2, j is 3 and the title reads
		// "Name [3/4]". If no row produced a plain icon, the title reads "Name[4]".
		if (j > 0) {
			sector_name_all = sector_name + " [" + String.valueOf(j) + "/"
					+ String.valueOf(l) + "]";
		} else {
			sector_name_all = sector_name + "[" + String.valueOf(l) + "]";
		}

		((TextView) findViewById(R.id.t1_tracker)).setText(sector_name_all);

		// The new-order flag is consumed here, and the tab flag is set for OrderActivity.
		// Finishing this screen runs onDestroy, which stops the refresh loop.
		if (gv.getNew_order()) {
			gv.setNew_order(false);
			gv.setTab_new_order(true);
			Intent intent = new Intent(SectorsInfo.this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			SectorsInfo.this.finish();
		}

	}

	@Override
	public void onDestroy() {
		// Clearing active ends the background loop the next time it checks the flag, after its
		// current one-second sleep.
		active = false;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), SectorsInfo.class);
		super.onResume();
	}
}
