/*
 * Shows the account rating kept in the shared Global_vars object and keeps it current. onCreate
 * styles and sizes the screen, draws any rating already present, and starts a worker thread that
 * posts an empty message to handler every second. Each message runs checkAndUpdate and then
 * check_service on the main thread. checkAndUpdate renders gv's rating and then nulls it, so each
 * new delivery is drawn once. A copy kept as the temp rating lets a configuration change queue the
 * last data for redraw; Back drops that copy.
 */
package com.draremex.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_order_accept;
import com.draremex.dialogs.Dialog_order_accept_adv;
import com.draremex.other.RatingListAdapter;

import java.util.concurrent.TimeUnit;

/**
 * Shows the account rating. A background thread ticks once a second, and handler redraws on the
 * main thread whenever new rating data has arrived in gv.
 */
public class RatingActivity extends BaseActivity {
	Global_vars gv;
	Handler handler;
	Thread t;
	/**
	 * This is the polling loop's condition. In this class it is cleared on Back and in onDestroy.
	 */
	volatile boolean active = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_layout);

		gv = (Global_vars) getApplicationContext();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Draws data already waiting in gv now, rather than one second later on the first tick.
		checkAndUpdate();

		if (gv.getStyle_light() == 1) {
			LinearLayout ratingLayout = (LinearLayout) findViewById(R.id.LL_Rating);
			ratingLayout.setBackgroundResource(R.drawable.background_white);

			TextView text_view = (TextView) findViewById(R.id.text_rating);
			text_view.setTextColor(Color.BLACK);
			text_view = (TextView) findViewById(R.id.rating_text);
			text_view.setTextColor(Color.BLACK);
			text_view = (TextView) findViewById(R.id.rating100_text);
			text_view.setTextColor(Color.BLACK);
			text_view = (TextView) findViewById(R.id.last_rates);
			text_view.setTextColor(Color.BLACK);
		}

		// A Handler built with no Looper argument binds to the constructing thread, here the main
		// thread, so the view updates in checkAndUpdate run on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkAndUpdate();
				check_service();
			}
		};

		t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps before sending, so the first redraw comes about one second
				// after start; an interrupt is only logged and the message is still sent.
				while (active) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(0);
				}
			};
		});
		t.start();


		if (gv.getWork_service() == 0) {
			startService(new Intent(this, ServiceAction.class));
		}

		changeTextSize();
	}

	private void changeTextSize() {
		TextView text_view = (TextView) findViewById(R.id.text_rating);
		// Each size is a fixed percentage of gv's text size; for example, a text size of 100 gives
		// 22 sp here and 32 sp for the rating value.
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 22 / 100);
		text_view = (TextView) findViewById(R.id.rating);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 32 / 100);
		text_view = (TextView) findViewById(R.id.rating_text);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		text_view = (TextView) findViewById(R.id.rating100);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 32 / 100);
		text_view = (TextView) findViewById(R.id.rating100_text);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		text_view = (TextView) findViewById(R.id.last_rates);
		text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
	}

	@Override
	public void onDestroy() {
		// The polling loop stops after its current sleep; nothing interrupts it here.
		active = false;
		super.onDestroy();
	}

	/**
	 * Runs on every tick and opens an order dialog only when an order is assigned, the HTTP update
	 * flag is set and the assign dialog type is 0. The advanced dialog opens when field 13 of row
	 * 0 is "1" or automatic arrival time is "t"; a shorter row or a null field 13 gets the plain
	 * dialog.
	 */
	private void check_my_order(){
		if (gv.getOrder_assigned() != null) {
			if (gv.getUpdate_http() && gv.getAssign_order_dialog_type() == 0) {
				// Clearing the flag before opening the dialog means one dialog per update rather
				// than one per second.
				gv.setUpdate_http(false);
				if (gv.getOrder_assigned()[0].length > 13) {
					if (gv.getOrder_assigned()[0][13] != null) {
						if (gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t"))
							startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						else
							startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					}
					else
						startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
				else
					startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		}
	}

	private void check_service(){
		if (gv.getWork_application() == 1) {
			// Обновляем сервис каждые 10 секунд
			if (System.currentTimeMillis() - gv.getTime_service() > 10000) {
				// The service is restarted by a stop and then a start; the new timestamp puts the
				// next restart at least 10 seconds later.
				stopService(new Intent(RatingActivity.this, ServiceAction.class));
				startService(new Intent(RatingActivity.this, ServiceAction.class));
				gv.setTime_service(System.currentTimeMillis());
			}
		}
	}

	private void checkAndUpdate(){

		// Row 0 of the rating table holds the main rating in field 0, a second value in field 1
		// and, from field 2 on, "name;param" entries. For example, "Speed;4.5" gives name Speed
		// and param 4.5, and "Speed" gives an empty param. A row with only two fields yields an
		// empty list.
		if (gv.getAccount_rating() != null) {
			String[] values_name;
			String[] values_param;
			// The copy is saved before the rating is nulled below, so onConfigurationChanged can
			// restore it.
			gv.setTempAccount_rating(gv.getAccount_rating());

			ListView listView = (ListView) findViewById(R.id.ratingList);

			values_name = new String[gv.getAccount_rating()[0].length - 2];
			values_param = new String[gv.getAccount_rating()[0].length - 2];
			for (int i = 2; i < gv.getAccount_rating()[0].length; i++) {
				values_name[i - 2] = gv.getAccount_rating()[0][i].split(";")[0];
				if (gv.getAccount_rating()[0][i].split(";").length > 1)
					values_param[i - 2] = gv.getAccount_rating()[0][i].split(";")[1];
				else
					values_param[i - 2] = "";
			}

			listView.setAdapter(null);
			RatingListAdapter adapter = new RatingListAdapter(
					RatingActivity.this, values_name, values_param);
			listView.setAdapter(adapter);

			TextView text_view = (TextView) findViewById(R.id.rating);
			// A non-numeric field 0 makes parseDouble throw. Because the value is shown through a
			// double, "5" is displayed as "5.0".
			gv.setAccount_main_rating(Double.parseDouble(gv.getAccount_rating()[0][0]));
			text_view.setText("" + gv.getAccount_main_rating());
			text_view = (TextView) findViewById(R.id.rating100);
			text_view.setText(gv.getAccount_rating()[0][1]);

			// Nulling marks the data as consumed, so later ticks skip the rebuild until gv holds a
			// new rating.
			gv.setAccount_rating(null);
		}
		check_my_order();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
		// In either orientation the saved copy is put back as the current rating, and the next
		// tick redraws it.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gv.setAccount_rating(gv.getTempAccount_rating());
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			gv.setAccount_rating(gv.getTempAccount_rating());
		}
	}

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(this.getBaseContext(), RatingActivity.class);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops polling and drops the saved copy; super still handles the key.
			active = false;
			gv.setTempAccount_rating(null);
		}
		return super.onKeyDown(keyCode, event);
	}
}
