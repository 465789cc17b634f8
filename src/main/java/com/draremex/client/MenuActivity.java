package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.draremex.data.Global_vars;
import com.draremex.other.Brand;

import java.io.File;

/**
 * The main screen that the splash opens: applies the saved options, starts the service, asks the
 * server for the login data, sends the driver to the settings while the connection settings are
 * incomplete, and opens each screen from its button. The last screen shown is kept so that the
 * service's notification can return to it.
 */
public class MenuActivity extends BaseActivity {

    public static Context context;
    public static Activity activity;

    private static final String PREF_NAME = "MenuActivity";
    private static final String PREF_LAST_ACTIVITY = "lastActivity";
    /** The service reads the setup file when it starts; the settings check waits for that. */
    private static final long SETUP_CHECK_DELAY_MS = 1000;

    Global_vars gv;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable setupCheck = this::checkSetup;

    /** Stores the class name of the screen shown last. */
    public static void writeLastActivity(Context ctx, Class<?> cls) {
        ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(PREF_LAST_ACTIVITY, cls.getName()).apply();
    }

    /** The class name stored by writeLastActivity, MenuActivity when none is stored. */
    private static String readLastActivity(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(PREF_LAST_ACTIVITY, MenuActivity.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        context = this;
        activity = this;
        gv = (Global_vars) getApplicationContext();

        gv.setWork_application(1);
        loadSavedOptions();
        if (gv.getWork_service() == 0) {
            startService(new Intent(this, ServiceAction.class)
                    .putExtra("lastActivity", readLastActivity(this)));
        }
        gv.setURL_login("&get_login=1");
    }

    /** Puts the options saved on the settings screen into Global_vars, with SetupActivity's files, keys and defaults. */
    private void loadSavedOptions() {
        gv.setT_show_map_in_orders(getSharedPreferences("MapSetup", MODE_PRIVATE).getString("show_map_in_orders", "t"));
        SharedPreferences filter = getSharedPreferences("FilterSetup", MODE_PRIVATE);
        gv.setRadius_filter(filter.getFloat("radius_value", 0));
        gv.setAutoget_radius_filter(filter.getFloat("autoget_radius_value", 0));
        gv.setAssign_order_dialog_type(getSharedPreferences("assignWindowUpSetup", MODE_PRIVATE).getInt("assing_window_up", 0));
        gv.setT_show_toasts_about_new_orders(getSharedPreferences("toasts_about_new_orders", MODE_PRIVATE)
                .getString("show_toasts_about_new_orders", "t"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        writeLastActivity(getBaseContext(), MenuActivity.class);
        showLogo();
        handler.postDelayed(setupCheck, SETUP_CHECK_DELAY_MS);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(setupCheck);
        super.onPause();
    }

    /** Opens the settings while the address, key, login or password is missing, or after a registration link. */
    private void checkSetup() {
        if (isEmpty(gv.getS_ip_address()) || isEmpty(gv.getS_key())
                || isEmpty(gv.getS_login()) || isEmpty(gv.getS_pass())
                || gv.getRegister_by_link()) {
            if (!SetupActivity.isActive) {
                startActivity(new Intent(this, SetupActivity.class));
            }
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Shows the taxi service's logo once Brand has saved it. */
    private void showLogo() {
        ImageView logo = (ImageView) findViewById(R.id.menu_logo);
        File file = Brand.getLogoFile(this);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap != null) {
            logo.setImageBitmap(bitmap);
            logo.setVisibility(View.VISIBLE);
        } else {
            logo.setVisibility(View.GONE);
        }
    }

    public void btn_orders_Click(View v) {
        startActivity(new Intent(this, OrderActivity.class));
    }

    /** The taximeter: the active order's trip, or a street order when there is none. */
    public void btn_tracker_Click(View v) {
        startActivity(new Intent(this, TrackerActivity.class));
    }

    public void btn_sectors_Click(View v) {
        startActivity(new Intent(this, SectorsActivity.class));
    }

    public void btn_account_Click(View v) {
        startActivity(new Intent(this, AccountActivity.class));
    }

    public void btn_rating_Click(View v) {
        startActivity(new Intent(this, RatingActivity.class));
    }

    public void btn_setup_Click(View v) {
        startActivity(new Intent(this, SetupActivity.class));
    }

    /** Stops the service, marks the app as not working and closes the menu. */
    public void btn_exit_Click(View v) {
        stopService(new Intent(this, ServiceAction.class));
        gv.setWork_application(0);
        finish();
    }
}
