/*
 * Lists car-line sectors from gv, confirms a chosen sector request in a dialog and polls once a
 * second. onCreate sets gv's HTTP timer to 1000 and sets the areas request parameter, clears gv's
 * sector list, and starts a thread whose messages run checkAndUpdate and check_service on the main
 * thread. checkAndUpdate filters gv's list by the search text into sectors_list and redraws
 * through LocalAdapter without losing the scroll position. It also checks assigned orders and
 * switches to OrderActivity when a new order arrives. Taps and the exit button set dialog_type,
 * which onPrepareDialog and myClickListener read to build gv's set_car_line parameter; onDestroy
 * restores the timer.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.dialogs.Dialog_order_accept;
import com.draremex.dialogs.Dialog_order_accept_adv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SectorsActivity extends BaseActivity {
	Global_vars gv;
	/**
	 * This is the polling loop's condition. It is cleared on Back, by the tracker button, on a new
	 * order and in onDestroy.
	 */
	boolean active = true;
	/**
	 * This is the position of the last tapped row in sectors_list, read by onPrepareDialog.
	 */
	int id_list = 0;
	/**
	 * Selects the request: 0 gives set_car_line=1 with an area id, 1 gives set_car_line=2, and 2
	 * gives set_car_line=4 with an area id.
	 */
	int dialog_type = 0;

	final int DIALOG_EXIT = 1;
	/**
	 * This is the area id (column 0) copied from the tapped row in onPrepareDialog and sent by
	 * myClickListener.
	 */
	String id_sector_select = "0";
	/**
	 * Holds the rows currently shown, either the filtered subset or gv's full list, so list
	 * positions index into it.
	 */
	String[][] sectors_list = null;
	
	Handler handler;
	Thread t;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sectors_layout);
		gv = (Global_vars) getApplicationContext();

		ListView listSectors = (ListView) findViewById(R.id.listSectors);
		// The adapter starts with no data and reports zero rows until the first tick supplies a
		// list and a layout.
		listSectors.setAdapter(new LocalAdapter(this));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Button btn = (Button) findViewById(R.id.btn_exit_sector);

		if (gv.getStyle_light() == 1) {
			LinearLayout sectorsLayout = (LinearLayout) findViewById(R.id.LL_Sectors);
			sectorsLayout.setBackgroundResource(R.drawable.background_white);
			btn.setBackgroundResource(R.drawable.button_style_w);
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_finish, 0, 0, 0);
			btn.setTextColor(Color.BLACK);
			((Button) findViewById(R.id.btn_tracker_secrot)).setBackgroundResource(R.drawable.button_style_w);
		}

		if (gv.getBtn_exit_car_line().equals("f")) {
			btn.setVisibility(View.GONE);
		}

		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);

		EditText editText = (EditText) findViewById(R.id.editSectorName);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The search box stays visible only when gv held 10 or more sectors on entry; this is
		// decided before the list is cleared below.
		if (gv.getSectors_list() == null)
			editText.setVisibility(View.GONE);
		else if (gv.getSectors_list() != null && gv.getSectors_list().length < 10)
			editText.setVisibility(View.GONE);

		Button btn_tracker_secrot = (Button) findViewById(R.id.btn_tracker_secrot);
		if(!gv.isTracker_on()) {
			btn_tracker_secrot.setVisibility(View.GONE);
		}

		// The list stays empty until gv's sector list is set again.
		gv.setSectors_list(null);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				checkAndUpdate(listSectors);
				check_service();
			}
		};

		t = new Thread(() -> {
			while (active) {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			}
		});
		t.start();

		// Polling runs at 1000 here; onDestroy puts back the configured interval.
		gv.setHttp_timer(1000);
		gv.setURL_get_car_line_areas("&get_car_line_areas=1");

		listSectors
				.setOnItemClickListener((parent, view, position, id) -> {
					id_list = position;

                    // A non-null column 3 other than "0" selects type 2; for example, "3" gives
                    // type 2 and "0" gives type 0.
                    if(sectors_list != null && sectors_list[id_list] != null && sectors_list[id_list][3] != null && ! sectors_list[id_list][3].equals("0")) {
						dialog_type = 2;
					}
					else
						dialog_type = 0;

					// Type 2 is ignored when the exit button is switched off ("f").
					if (dialog_type == 2 && gv.getBtn_exit_car_line().equals("f"))
						return;
					else
						showDialog(DIALOG_EXIT);

				});

		listSectors
				.setOnItemLongClickListener((parent, v, position, id) -> {
					// SectorsInfo reads gv's full list, so the tapped row (maybe filtered) is found there by area id.
					for (int i = 0; i < gv.getSectors_list().length; i++)
						if (gv.getSectors_list()[i][0].equals(sectors_list[position][0])) gv.setId_sector_list(i);
					// If no row matches, gv's sector index keeps its earlier value before
					// SectorsInfo opens.
					startActivity(new Intent(this, SectorsInfo.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return true;
                });

		if (gv.getWork_service() == 0) {
			startService(new Intent(this, ServiceAction.class));
		}
	}

	/**
	 * Holds a copy of the Model rows and the row layout to inflate; both are set only through
	 * setDataChanged.
	 */
	private class LocalAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Model> mList;
		private int mRes;

		LocalAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		void setDataChanged(List<Model> list, int resource) {
			mList = new ArrayList<>(list);
			mRes = resource;
			notifyDataSetChanged();
		}

		/**
		 * Empties the rows but keeps the last layout id.
		 */
		void setDataChanged() {
			mList = new ArrayList<>();
			notifyDataSetChanged();
		}

		public List<Model> getData() {
			return mList;
		}

		public boolean isNull() {
			return mList == null || mList.isEmpty();
		}

		@Override
		public int getCount() {
			if (mList == null || mList.isEmpty())
				return 0;
			else
				return mList.size();
		}

		@Override
		public Model getItem(int position) {
			// A position at or past the end returns null instead of throwing.
			int count = getCount();

			if (count > 0 && position < count)
				return mList.get(position);
			else
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;

			// A new row view gets a ViewHolder stored as its tag, so recycled views skip the
			// findViewById lookups.
			if (view == null) {
				view = mInflater.inflate(mRes, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Model d = mList.get(position);
			if (holder != null && d != null) {
				setViewText(holder.mFirstLine, d);
				setViewText(holder.mSecondLine, d);
			}
			return view;
		}

		/**
		 * Picks the field by view id: text1 gets the sector name at 23% and text2 the detail line
		 * at 20%; a text size of 100 gives 23 sp and 20 sp.
		 */
		private void setViewText(TextView v, Model model) {
			switch (v.getId()) {
				case R.id.text1:
					v.setText(model.getFirst());
					v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*23/100);
					break;

				case R.id.text2:
					v.setText(model.getSecond());
					v.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*20/100);
					break;
			}
		}

		class ViewHolder {
			TextView mFirstLine;
			TextView mSecondLine;

			ViewHolder(View view) {
				mFirstLine = (TextView) view.findViewById(R.id.text1);
				mSecondLine = (TextView) view.findViewById(R.id.text2);
			}
		}
	}

	private class Model {
		private String firstLine;
		private String secondLine;

		/**
		 * At least two arguments are required, and any beyond the second are ignored.
		 */
		Model(String... args) {
			firstLine = args[0];
			secondLine = args[1];
		}

		String getFirst() {
			return firstLine;
		}

		String getSecond() {
			return secondLine;
		}
	}

	private void check_service(){
		if (gv.getWork_application() == 1) {
			// Обновляем сервис каждые 10 секунд
			if (System.currentTimeMillis() - gv.getTime_service() > 10000) {
				stopService(new Intent(SectorsActivity.this, ServiceAction.class));
				startService(new Intent(SectorsActivity.this, ServiceAction.class));
				gv.setTime_service(System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onDestroy() {
		active = false;

		// The interrupt cuts the current sleep short; the loop still posts one message, then sees
		// active false and ends.
		if(t != null) {
			if (!t.isInterrupted())
				t.interrupt();
		}

		try {
			// The request timer is read in seconds; for example, "7" gives 7000 ms, and
			// non-numeric text falls back to 5000 ms.
			gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
		} catch (NumberFormatException nfe) {
			gv.setHttp_timer(5 * 1000);
		}

		super.onDestroy();
	}

	private void checkAndUpdate(ListView listView) {
		// Resetting on each tick means an empty search or no match falls back to the full list at
		// the end.
		sectors_list = null;
		EditText editText = (EditText) findViewById(R.id.editSectorName);
		String search_name = editText.getText().toString();

		//Фильтруем секторы по названию
		if (gv.getSectors_list() != null && search_name.length() > 0) {

			// Two passes are made: the first counts matches to size the array, and the second
			// fills it. A row matches when its name (column 1) starts with the search text
			// ignoring case, or equals it. For example, "nor" matches "North" and "NOR" but not
			// "No".
			int count = 0;

			for (int i = 0; i < gv.getSectors_list().length; i++) {
				if ((search_name.length() < gv.getSectors_list()[i][1].length() && gv.getSectors_list()[i][1].substring(0, search_name.length()).equalsIgnoreCase(search_name)) ||
						gv.getSectors_list()[i][1].equalsIgnoreCase(search_name))
					count++;

			}

			if (count > 0) {
				sectors_list = new String[count][];
				count = 0;

				for (int i = 0; i < gv.getSectors_list().length; i++) {
					if (search_name.length() < gv.getSectors_list()[i][1].length() && gv.getSectors_list()[i][1].substring(0, search_name.length()).equalsIgnoreCase(search_name)) {
						sectors_list[count] = gv.getSectors_list()[i];
						count++;
					}
					else if (gv.getSectors_list()[i][1].equalsIgnoreCase(search_name)) {
						sectors_list[count] = gv.getSectors_list()[i];
						count++;
					}
				}
			}
		}

		if (sectors_list == null)
			sectors_list = gv.getSectors_list();

		updateSectorsList(listView, sectors_list);
		check_my_order();

		// A new order stops polling, clears the areas request, opens the order screen and closes
		// this one.
		if (gv.getNew_order()) {
			gv.setNew_order(false);
			gv.setTab_new_order(true);
			active = false;
			gv.setURL_get_car_line_areas("");
			startActivity(new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			finish();
		}
	}

	private void check_my_order(){
		if (gv.getOrder_assigned() != null) {
			if (gv.getUpdate_http() && gv.getAssign_order_dialog_type() == 0) {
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
	
	private void
	updateSectorsList(final ListView view, String[][] data)
	{
		// Null data clears the visible rows.
		if (data == null)
		{
			LocalAdapter adapter = (LocalAdapter) view.getAdapter();
			adapter.setDataChanged();
			return;
		}
		
		List<Model> list = new ArrayList<>();
		
		String sectorLine = "";
		
		for (String[] row: data)
		{
			// Column 3 of "0" shows column 2 alone; otherwise the line is t_you, column 3, t_of
			// and column 2. For example, {"5","North","12","3"} shows "North" above a line built
			// from 3 and 12.
			if (row.length > 3 && Integer.parseInt(row[3]) == 0)
				sectorLine = row[2];
			else
				sectorLine = getString(R.string.t_you) + " " + row[3] + getString(R.string.t_of) + " " + row[2];

			list.add(new Model(row[1], sectorLine));
		}

        int resId = gv.getStyle_light() == 1 ? R.layout.list_order_white : R.layout.list_order;

		// Keep scroll position after refresh
		int idx = view.getFirstVisiblePosition();
		View v = view.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		LocalAdapter adapter = (LocalAdapter) view.getAdapter();
		adapter.setDataChanged(list, resId);
		view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		view.setSelectionFromTop(idx, top);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			active = false;
			gv.setURL_get_car_line_areas("");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Type 1 needs no row, so id_list is left unchanged.
	 */
	public void btn_exit_sector_Click(View v) {
		dialog_type = 1;
		showDialog(DIALOG_EXIT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed dialog is built once and reused by showDialog, so its title and message are
		// replaced in onPrepareDialog before each display.
		if (id == DIALOG_EXIT) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.t_ask_set_sector);
			adb.setMessage("Sector");
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setPositiveButton(R.string.btn_yes, myClickListener);
			adb.setNegativeButton(R.string.btn_no, myClickListener);
			return adb.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Stores the request in gv; for example, type 0 with area "17" gives
	 * "&set_car_line=1&id_area=17".
	 */
	DialogInterface.OnClickListener myClickListener = (dialog, which) -> {
		// The Yes button; No sends nothing.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (dialog_type == 0) {
				gv.setURL_set_car_line("&set_car_line=1&id_area=" + id_sector_select);
			}
			else if (dialog_type == 1) {
				gv.setURL_set_car_line("&set_car_line=2");
			}
			else if (dialog_type == 2) {
				gv.setURL_set_car_line("&set_car_line=4&id_area=" + id_sector_select);
			}
		}
	};

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_EXIT) {
			// Types 0 and 2 copy the tapped row's id here, so the listener sends the row shown in
			// the dialog. If that row is missing, the method returns early and the earlier text
			// and id remain.
			if (dialog_type == 0) {
				AlertDialog d = (AlertDialog) dialog;
				d.setTitle(R.string.dlg_stay_sector);
				if (sectors_list != null && sectors_list[id_list] != null && sectors_list[id_list][1] != null) {
					d.setMessage(sectors_list[id_list][1]);
					id_sector_select = sectors_list[id_list][0];
				}
				else
					return;
			}
			else if (dialog_type == 1) {
				AlertDialog d = (AlertDialog) dialog;
				d.setTitle(R.string.dlg_leave_sector);
				d.setMessage("");
			}
			else if (dialog_type == 2) {
				if (sectors_list != null && sectors_list[id_list] != null && sectors_list[id_list][1] != null) {
					id_sector_select = sectors_list[id_list][0];

					AlertDialog d = (AlertDialog) dialog;
					d.setTitle(R.string.dlg_leave_from_sector);
					d.setMessage(sectors_list[id_list][1]);
				}
				else
					return;
			}
		}
	}
    
    /**
     * Stops polling and clears the areas request before switching to the tracker screen and
     * closing this one.
     */
    public void btn_tracker_secrot_Click(View v) {
		active = false;
		gv.setURL_get_car_line_areas("");
		startActivity(new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		finish();
    }

    @Override
    public void onResume() {
		MenuActivity.writeLastActivity(this.getBaseContext(), SectorsActivity.class);
        super.onResume();
    }
}
