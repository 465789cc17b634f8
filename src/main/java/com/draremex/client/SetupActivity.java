/*
 * Provides the settings screen for server connection data (two address/key pairs plus login and
 * password), the alert sound folder, text scale, new-order window delay, two radius filters, and
 * the map, swipe, overlay, printer and navigation-app options. Most toggles and spinners save at
 * once into their own private SharedPreferences file and also mirror their value into the shared
 * Global_vars application object. Server credentials are kept only when btn_save_Click accepts the
 * key against codes derived from the address; it then writes one pipe-separated line to the setup
 * file and finishes. A promo code can instead fetch credentials over HTTP in an AsyncTask; the
 * result reaches the edit fields through ProcessPromoCodeListener, and the user still has to press
 * save.
 */
package com.draremex.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obsez.android.lib.filechooser.ChooserDialog;
import com.draremex.activity.Registration;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.PrinterSettingsDialog;
import com.draremex.other.InlinePermissions;
import com.draremex.other.NavigationApps;
import com.draremex.other.Utilities;
import com.draremex.other.battery.PowerImp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each load* method runs in onCreate before its view's change listener is attached, so restoring a
 * stored value does not immediately write it back through the matching save* method.
 */
public class SetupActivity extends BaseActivity {
    /**
     * Kept so the promo success listener can close the code dialog; each call to
     * showCodeInputDialog replaces it.
     */
    private AlertDialog promoCodeDialog;

    EditText editIpAddress;
    EditText editSoundPath;
    TextView text_size_text;
    /**
     * Progress dialog shared by every promo request; null means none is showing, and onPreExecute
     * creates one only when it is null.
     */
    ProgressDialog dialog;
    /**
     * Application object that every setting here is mirrored into, so other screens read the new
     * values without reopening the preference files.
     */
    Global_vars gv;
    Spinner spinner_filter;
    Spinner spinner_autoget_orders_filter;
    TabHost mTabHost;
    SeekBar seekTextSize;
    Button choose_mus_dir;
    CheckBox mapCheckBox, ordersSwipeHideCheckBox, assignWindowUpCheckBox;

    /**
     * True between onStart and onStop; btn_save_Click also clears it just before finishing.
     */
    public static boolean isActive;

    /**
     * Builds the whole screen in a fixed order: restore the checkbox states, attach their
     * listeners, apply light styling, build the tabs, fill the credential fields, set up the
     * spinners and seek bars, and finally start the promo flow when no server address is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_layout);
        Log.i("SetupActivity", "onCreate ");
        gv = (Global_vars) getApplicationContext();

        // The bluetooth block is always hidden; the printer checkbox below is still wired up and
        // restored.
        findViewById(R.id.bluetooth).setVisibility(View.GONE);

        InlinePermissions inlinePermissions = new InlinePermissions(this);
        // Without the overlay permission, the stored flag and gv are both forced to 0 before
        // loadAssignWindowUpSetup reads them, so the checkbox always starts unchecked in that
        // case.
        if( ! inlinePermissions.isCanDrawOverlays()){
            getSharedPreferences("assignWindowUpSetup", MODE_PRIVATE).edit().putInt("assing_window_up", 0).apply();
            gv.setAssign_order_dialog_type(0);
        }

        mapCheckBox = (CheckBox) findViewById(R.id.mapCheckBox);
        ordersSwipeHideCheckBox = (CheckBox) findViewById(R.id.ordersSwipeHideCheckBox);
        assignWindowUpCheckBox = (CheckBox) findViewById(R.id.assignWindowUpCheckBox);

        choose_mus_dir = (Button) findViewById(R.id.button);

        // The chosen path only fills editSoundPath; it is stored in gv and in the setup file later
        // by btn_save_Click. editSoundPath is assigned further down in onCreate, before any click
        // can happen.
        choose_mus_dir.setOnClickListener(v -> {
            new ChooserDialog(SetupActivity.this)
                    .withFilter(true, false)
                    .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .disableTitle(true)
                    .withChosenListener(new ChooserDialog.Result() {
                        @Override
                        public void onChoosePath(String path, File pathFile) {
                            editSoundPath.setText(path);
                        }
                    })
                    .build()
                    .show();

        });

        // The order matters: each loader must run after its checkbox has been found, because it
        // skips its work when the view is null.
        loadMapSetup();
        loadSetupSwipeOrders();
        loadAssignWindowUpSetup();
        mapCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveMapSetup(isChecked));

        // инициализируем блютуз
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox blt = (CheckBox) findViewById(R.id.bltCheckBox);
        // This screen only reads the bluetooth_printer key; the checkbox state is otherwise driven
        // by the printer settings result in onActivityResult.
        blt.setChecked(prefs.getBoolean("bluetooth_printer", false));

        blt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only for a real tap, so setChecked calls from onActivityResult do
            // not reopen the printer screen. Unchecking by hand does nothing here.
            if(buttonView.isPressed()) {
                /**
                 * При включении открываем настройку блютуз-принтера
                 */
                if(isChecked) {
                    Intent bluetoothSetupIntent = new Intent(getApplicationContext(), PrinterSettingsDialog.class);
                    // Request code 999 is matched in onActivityResult to copy the printer result
                    // back into this checkbox.
                    startActivityForResult(bluetoothSetupIntent, 999);
                }
            }
        });

        CheckBox powerCheck = (CheckBox) findViewById(R.id.powerCheck);
        // Restored from the default preferences like the printer flag, even though the checkbox is
        // hidden a few lines below.
        powerCheck.setChecked(prefs.getBoolean("power_ask", false));

        powerCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                if(isChecked) {
                    PowerImp powerImp = new PowerImp(buttonView.getContext());
                    powerImp.isOptimizationAsk();
                }
            }
        });

        //всегда скрыто
        powerCheck.setVisibility(View.GONE);

        ordersSwipeHideCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> saveSetupSwipeOrders(isChecked));

        // When the permission check fails, the checked value is saved first and then the box is
        // unchecked. That setChecked(false) fires this listener again with false, which saves 0,
        // so the stored value ends at 0.
        assignWindowUpCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b && inlinePermissions.checkInlinePermissions(SetupActivity.this)){
                saveAssignWindowUpSetup(b);
            } else {
                saveAssignWindowUpSetup(b);
                assignWindowUpCheckBox.setChecked(false);
            }
        });

        // Light style swaps backgrounds and forces black text on every label, because the default
        // styling is set for the dark background.
        if (gv.getStyle_light() == 1) {
            LinearLayout LL_Setup = (LinearLayout) findViewById(R.id.LL_Setup);
            LL_Setup.setBackgroundResource(R.drawable.background_white);
            Button button1 = (Button) findViewById(R.id.button1);
            button1.setBackgroundResource(R.drawable.button_style_w);
            button1.setTextColor(Color.BLACK);
            Button button2 = (Button) findViewById(R.id.button2);
            button2.setBackgroundResource(R.drawable.button_style_w);
            button2.setTextColor(Color.BLACK);

            TextView t_radius = (TextView) findViewById(R.id.t_radius);
            t_radius.setTextColor(Color.BLACK);
            TextView t_autoget_orders_in_radius = (TextView) findViewById(R.id.t_autoget_orders_in_radius);
            t_autoget_orders_in_radius.setTextColor(Color.BLACK);
            TextView t_show_map = (TextView) findViewById(R.id.t_show_map);
            t_show_map.setTextColor(Color.BLACK);
            TextView t_assing_order_type = (TextView) findViewById(R.id.t_assing_order_type);
            t_assing_order_type.setTextColor(Color.BLACK);
            TextView t_new_order_window_delay = (TextView) findViewById(R.id.t_new_order_window_delay);
            t_new_order_window_delay.setTextColor(Color.BLACK);
            TextView t_select_sound = (TextView) findViewById(R.id.t_select_sound);
            t_select_sound.setTextColor(Color.BLACK);
            TextView t_text_size = (TextView) findViewById(R.id.t_text_size);
            t_text_size.setTextColor(Color.BLACK);
            TextView t_bluetooth = (TextView) findViewById(R.id.t_bluetooth);
            t_bluetooth.setTextColor(Color.BLACK);
            TextView t_power = (TextView) findViewById(R.id.t_power);
            t_power.setTextColor(Color.BLACK);
            mapCheckBox.setButtonDrawable(R.drawable.checkbox_style_white);

            TextView t_hide_orders_using_swipe = (TextView) findViewById(R.id.t_hide_orders_using_swipe);
            t_hide_orders_using_swipe.setTextColor(Color.BLACK);

            TextView textnavigation = (TextView) findViewById(R.id.text_navigation);
            textnavigation.setTextColor(Color.BLACK);
        }

        //TABS----------
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added to a TabHost found by id.
        mTabHost.setup();

        View dummyTabIndicator = new TextView(this);

        mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
        // Tab order fixes the indexes: 0 is the filter tab and 1 is the server tab, which the
        // credential check below opens with setCurrentTab(1).
        setupTab(dummyTabIndicator, getString(R.string.tab_filter), R.id.tab1, R.drawable.ic_tab_filter);
        setupTab(dummyTabIndicator, getString(R.string.tab_server), R.id.tab2, R.drawable.ic_tab_server);

        // Any missing or empty credential, or arrival through a registration link, opens the
        // server tab and shows the exit buttons, since the app cannot work until the connection
        // data is saved.
        if (gv.getS_ip_address() == null || gv.getS_ip_address().equals("") ||
                gv.getS_key() == null || gv.getS_key().equals("") ||
                gv.getS_login() == null || gv.getS_login().equals("") ||
                gv.getS_pass() == null || gv.getS_pass().equals("") ||
                gv.getRegister_by_link())//при переходе по ссылке
        {
            mTabHost.setCurrentTab(1);
            Button buttonExit = (Button) findViewById(R.id.buttonExit);
            buttonExit.setVisibility(View.VISIBLE);
            // Both exit buttons, one per tab, call exitApp.
            buttonExit.setOnClickListener(v -> exitApp());

            buttonExit = (Button) findViewById(R.id.buttonExit2);
            buttonExit.setVisibility(View.VISIBLE);
            buttonExit.setOnClickListener(v -> exitApp());
        }

        // Fields are filled from gv, which holds the values last saved by btn_save_Click or loaded
        // elsewhere.
        editIpAddress = (EditText) findViewById(R.id.editIpAddress);
        editIpAddress.setText(gv.getS_ip_address());
        final EditText editKey = (EditText) findViewById(R.id.editKey);
        editKey.setText(gv.getS_key());
        EditText editIpAddress2 = (EditText) findViewById(R.id.editIpAddress2);
        editIpAddress2.setText(gv.getS_ip_address2());
        EditText editKey2 = (EditText) findViewById(R.id.editKey2);
        editKey2.setText(gv.getS_key2());
        EditText editLogin = (EditText) findViewById(R.id.editLogin);
        editLogin.setText(gv.getS_login());
        final EditText editPass = (EditText) findViewById(R.id.editPass);
        editPass.setText(gv.getS_pass());
        editSoundPath = (EditText) findViewById(R.id.editSoundPath);
        // Only an empty string gets the default folder; it is set in gv at once, before the field
        // shows it.
        if ("".equals(gv.getS_sound_path()))
            gv.setS_sound_path("/sdcard/sound/");

        editSoundPath.setText(gv.getS_sound_path());

        // An empty field gets the plain text input class; the text watchers below apply the same
        // change whenever a field is cleared again.
        if (editIpAddress.getText().toString().equals("")) {
            editIpAddress.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (editKey.getText().toString().equals("")) {
            editKey.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (editIpAddress2.getText().toString().equals("")) {
            editIpAddress2.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (editKey2.getText().toString().equals("")) {
            editKey2.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (editPass.getText().toString().equals("")) {
            editPass.setInputType(InputType.TYPE_CLASS_TEXT);
        }


        // Only afterTextChanged does any work; it switches the field back to plain text input once
        // all of its text has been deleted.
        editIpAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editIpAddress.getText().toString().length() == 0) {
                    editIpAddress.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        editKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editKey.getText().toString().length() == 0) {
                    editKey.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        editIpAddress2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editIpAddress2.getText().toString().length() == 0) {
                    editIpAddress2.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        editKey2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editKey2.getText().toString().length() == 0) {
                    editKey2.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        editPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editPass.getText().toString().length() == 0) {
                    editPass.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        //Spinner filter
        //-----------------------------------------
        String[] spinner_radius =
                {"∞", "0.5", "1", "2", "3", "4", "5", "10", "20", "30", "40", "50"};
        // Labels and values are parallel arrays indexed by spinner position, so both must keep 12
        // entries in the same order; the loop bound of 12 relies on that. Position 0 (the infinity
        // sign) maps to 0, which is also what loadFilterSetup reads when nothing is stored.
        final double[] radius_values = {0, 0.5, 1, 2, 3, 4, 5, 10, 20, 30, 40, 50};
        // Appends the km unit to every label except position 0; for example "2" becomes "2 km"
        // using the localized unit string.
        for (int i = 0; i < 12; i++) {
            if (i != 0)
                spinner_radius[i] += " " + getString(R.string.t_km);
        }

        ArrayAdapter<String> spinAdapter;
        if (gv.getStyle_light() == 1) {
            spinAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_black, spinner_radius);
        } else {
            spinAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner, spinner_radius);
        }
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_filter = (Spinner) findViewById(R.id.spinner_filter);
        spinner_filter.setAdapter(spinAdapter);

        if (gv.getStyle_light() == 1) {
            spinner_filter.setBackgroundResource(R.drawable.spinner_style_white);
        }
        spinner_filter.setPrompt(getString(R.string.t_select_radius));

        // At this point spinner_autoget_orders_filter is still null, so only the main spinner's
        // selection is restored; the second call below restores the other one. Both calls also
        // reset the gv radius values.
        loadFilterSetup();

        spinner_filter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Also runs for the selection restored by loadFilterSetup once the spinner is
                    // laid out, which rewrites the same stored pair. Example: position 3 saves
                    // index 3 with value 2.0 km and leaves the auto-get pair as it was.
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        int radius_index = spinner_filter.getSelectedItemPosition();
                        saveFilterSetup(radius_index, radius_values[radius_index], false);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // spinner automatic get filter
        //-----------------------------------------
        String[] spinner_autoget_radius = {"—", "0.1", "0.2", "0.5", "1", "2", "5", "10", "20", "30", "40", "50"};
        // Same parallel-array rule as the main filter; position 0 (the dash) maps to 0. The steps
        // start at 0.1 km instead of 0.5.
        final double[] autoget_orders_values = {0, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 30, 40, 50};

        for (int i = 0; i < 12; i++) {
            if (i != 0)
                spinner_autoget_radius[i] += " " + getString(R.string.t_km);
        }

        ArrayAdapter<String> autoget_orders_spinAdapter;
        if (gv.getStyle_light() == 1) {
            autoget_orders_spinAdapter = new ArrayAdapter<String>(this, R.layout.spinner_black, spinner_autoget_radius);
        } else {
            autoget_orders_spinAdapter = new ArrayAdapter<String>(this, R.layout.spinner, spinner_autoget_radius);
        }
        autoget_orders_spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_autoget_orders_filter = (Spinner) findViewById(R.id.spinner_autoget_orders_filter);
        spinner_autoget_orders_filter.setAdapter(autoget_orders_spinAdapter);

        if (gv.getStyle_light() == 1)
            spinner_autoget_orders_filter.setBackgroundResource(R.drawable.spinner_style_white);

        spinner_autoget_orders_filter.setPrompt(getString(R.string.t_select_radius));

        // Second call now restores the auto-get spinner as well, since its view exists.
        loadFilterSetup();

        // When gv reports that auto-get is not allowed ("f"), both the spinner and its label are
        // hidden, but the stored auto-get value is still loaded into gv.
        if (gv.getT_allow_autoget_orders_in_radius().equals("f")) {
            spinner_autoget_orders_filter.setVisibility(View.GONE);
            findViewById(R.id.t_autoget_orders_in_radius).setVisibility(View.GONE);
        }

        spinner_autoget_orders_filter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The true flag routes the value into the auto-get pair in FilterSetup and
                        // into gv's auto-get radius.
                        int radius_index = spinner_autoget_orders_filter.getSelectedItemPosition();
                        saveFilterSetup(radius_index, autoget_orders_values[radius_index], true);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });

        // The flag is cleared before saving so that returning here does not trigger a second
        // automatic save. btn_save_Click then checks the credentials just put into the fields and
        // finishes the screen if they pass.
        if (gv.getRegister_by_link())//при переходе по ссылке
        {
            gv.setRegister_by_link(false);
            btn_save_Click((Button) findViewById(R.id.button1));
        }

        boolean lightStyle = gv.getStyle_light() == 1;

        Spinner navigation = (Spinner) findViewById(R.id.navigation);
        // The background is set here by style and set again to the same light drawable in the
        // lightStyle block below.
        navigation.setBackgroundResource(lightStyle ? R.drawable.spinner_style_white : R.drawable.spinner_style);
        ArrayAdapter<String> navigationAdapter = new ArrayAdapter<>(
                this, lightStyle ? R.layout.spinner_black : R.layout.spinner, getResources().getStringArray(R.array.navigation_apps)
        );

        navigation.setAdapter(navigationAdapter);
        ((ArrayAdapter<?>) navigation.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (lightStyle) {
            navigation.setBackgroundResource(R.drawable.spinner_style_white);
        }

        // Восстанавливаю выбор приложения для навигации.
        restoreSelectedNavigationApp(navigation);

        navigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NavigationApps navigationApps = new NavigationApps(getBaseContext());
                    // Spinner positions index NavigationApps.Apps.values(), so the navigation_apps
                    // string array must list the apps in the enum's order. An out-of-range
                    // position throws and is only printed.
                    NavigationApps.Apps app = NavigationApps.Apps.values()[position];

                    navigationApps.checkPackage(app);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the chosen position is stored even when the package check
                    // throws.
                    saveSelectedNavigationApp(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Applies the current scale before the seek bar is set up; changeTextSize finds its views
        // itself and does not depend on text_size_text.
        changeTextSize();
        text_size_text = (TextView) findViewById(R.id.t_text_size);

        seekTextSize = (SeekBar) findViewById(R.id.setup_text_size);
        // Progress maps to scale as progress*10+70, so scale 100 gives (100-70)/10 = 3. A scale
        // below 70 yields a negative progress, which SeekBar clamps to 0.
        seekTextSize.setProgress((gv.getTextSize() - 70) / 10);
        text_size_text.setText(String.format("%s %s%%", getString(R.string.t_text_size), gv.getTextSize()));

        seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The scale is kept only in gv here; it reaches the setup file when btn_save_Click
                // writes its line.
                gv.setTextSize(progress * 10 + 70);
                text_size_text.setText(String.format("%s %s%%", getString(R.string.t_text_size), gv.getTextSize()));
                changeTextSize();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final TextView t_new_order_window_delay = (TextView) findViewById(R.id.t_new_order_window_delay);
        SeekBar seekNewOrderDelay = (SeekBar) findViewById(R.id.setup_new_order_window_delay);
        // Delay is held in milliseconds and shown in seconds: 5000 ms becomes progress 5, and
        // progress 7 stores 7000 ms.
        seekNewOrderDelay.setProgress(gv.getNew_order_window_delay() / 1000);
        t_new_order_window_delay.setText(getResources().getString(R.string.t_new_order_window_delay) + " " +
                gv.getNew_order_window_delay() / 1000);

        seekNewOrderDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gv.setNew_order_window_delay(progress * 1000);
                t_new_order_window_delay.setText(getResources().getString(R.string.t_new_order_window_delay) + " " +
                        gv.getNew_order_window_delay() / 1000);
                SharedPreferences prefs = getSharedPreferences("toasts_about_new_orders",
                        android.content.Context.MODE_PRIVATE);
                Editor ed = prefs.edit();
                // Clearing before the put leaves the file holding only this one key.
                ed.clear();
                // A zero delay also turns off the new-order toasts; any other delay turns them on.
                if (progress == 0) {
                    ed.putString("show_toasts_about_new_orders", "f");
                    gv.setT_show_toasts_about_new_orders("f");
                } else {
                    ed.putString("show_toasts_about_new_orders", "t");
                    gv.setT_show_toasts_about_new_orders("t");
                }
                ed.commit();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // No stored address: ask for a promo code straight away.
        if (gv.getS_ip_address().trim().equals("")) {
            showCodeInputDialog(getProcessPromoCodeListener());
        }

        // A trimmed address of fewer than five characters, including an empty one, is also sent as
        // a promo code, so an empty address both opens the dialog and starts a request.
        if (gv.getS_ip_address().trim().length() < 5) {
            processPromoCode(gv.getS_ip_address().trim(), getProcessPromoCodeListener());
        }

        initEditPassword();
    }

    /**
     * Masks all six connection fields, including the address and login, and gives each one an eye
     * icon that toggles the mask.
     */
    public void initEditPassword() {
        EditText e1 = (EditText) findViewById(R.id.editIpAddress);
        e1.setTransformationMethod(new PasswordTransformationMethod());

        EditText e2 = (EditText) findViewById(R.id.editKey);
        e2.setTransformationMethod(new PasswordTransformationMethod());

        EditText e3 = (EditText) findViewById(R.id.editIpAddress2);
        e3.setTransformationMethod(new PasswordTransformationMethod());

        EditText e4 = (EditText) findViewById(R.id.editKey2);
        e4.setTransformationMethod(new PasswordTransformationMethod());

        EditText e5 = (EditText) findViewById(R.id.editLogin);
        e5.setTransformationMethod(new PasswordTransformationMethod());

        EditText e6 = (EditText) findViewById(R.id.editPass);
        e6.setTransformationMethod(new PasswordTransformationMethod());

        ClickPassImg((EditText) findViewById(R.id.editIpAddress), (ImageView) findViewById(R.id.editIpAddressImg));
        ClickPassImg((EditText) findViewById(R.id.editKey), (ImageView) findViewById(R.id.editKeyImg));
        ClickPassImg((EditText) findViewById(R.id.editIpAddress2), (ImageView) findViewById(R.id.editIpAddress2Img));
        ClickPassImg((EditText) findViewById(R.id.editKey2), (ImageView) findViewById(R.id.editKey2Img));
        ClickPassImg((EditText) findViewById(R.id.editLogin), (ImageView) findViewById(R.id.editLoginImg));
        ClickPassImg((EditText) findViewById(R.id.editPass), (ImageView) findViewById(R.id.editPassImg));


    }

    /**
     * A null transformation method means the text is shown, so the click toggles between no method
     * and a new PasswordTransformationMethod. The cursor is moved to the end after each change,
     * and the icon shows the new state (pass_on when revealed).
     */
    public void ClickPassImg(final EditText e, final ImageView i) {
        i.setOnClickListener(v -> {
            if (e.getTransformationMethod() != null) {
                e.setTransformationMethod(null);
                e.setSelection(e.getText().length());
                i.setBackgroundResource(R.drawable.pass_on);
            } else {
                e.setTransformationMethod(new PasswordTransformationMethod());
                e.setSelection(e.getText().length());
                i.setBackgroundResource(R.drawable.pass_off);
            }
        });
    }

    /**
     * Builds the success callback for processPromoCode: it closes the code dialog if it is open
     * and copies the six received values into the edit fields. Nothing is stored in gv or the
     * setup file until btn_save_Click runs.
     */
    private ProcessPromoCodeListener getProcessPromoCodeListener() {
        return (ipAddress, key, ipAddress2, key2, sp_login, sp_pass) -> {
            if (promoCodeDialog != null && promoCodeDialog.isShowing()) {
                promoCodeDialog.dismiss();
            }
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(() -> {
                ((EditText) findViewById(R.id.editIpAddress)).setText(ipAddress);
                ((EditText) findViewById(R.id.editKey)).setText(key);
                ((EditText) findViewById(R.id.editIpAddress2)).setText(ipAddress2);
                ((EditText) findViewById(R.id.editKey2)).setText(key2);
                ((EditText) findViewById(R.id.editLogin)).setText(sp_login);
                ((EditText) findViewById(R.id.editPass)).setText(sp_pass);
            });
        };
    }

    /**
     * Stops the background service, marks the app as not working and closes the menu screen before
     * killing the process. An exception at any step skips every step after it, including
     * System.exit, and is ignored.
     */
    private void exitApp() {
        try {
            stopService(new Intent(this, ServiceAction.class));

            gv.setWork_application(0);

            MenuActivity.activity.finish();

            System.exit(1);

        } catch (Exception e) {
        }
    }

    /**
     * Code entry dialog that cannot be dismissed by back or by an outside touch, only by its
     * buttons. OK with empty text shows a toast and the dialog closes anyway, because AlertDialog
     * buttons dismiss by default. The Enter key path sends the text without the empty check.
     */
    private void showCodeInputDialog(final ProcessPromoCodeListener processPromoCodeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomDialog));
        builder.setTitle(getResources().getString(R.string.s_enter_promocode));

        LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View v = factory.inflate(R.layout.dialog_promo_code_layout, null);

        final EditText input = (EditText) v.findViewById(R.id.edit1);
        builder.setView(v);

        builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String promocode = input.getText().toString();
                if (promocode.equals("")) {
                    Toast.makeText(SetupActivity.this, getResources().getString(R.string.s_enter_promocode), Toast.LENGTH_SHORT).show();
                } else {
                    processPromoCode(promocode, processPromoCodeListener);
                }
            }
        });

        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
                    processPromoCode(input.getText().toString(), processPromoCodeListener);
                    return true;
                }
                return false;
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), null);

        // Kept in the field so the success listener can dismiss it after the fields are filled.
        promoCodeDialog = builder.create();

        promoCodeDialog.setCancelable(false);
        promoCodeDialog.setCanceledOnTouchOutside(false);
        promoCodeDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a running promo request from leaving its progress window attached
        // to a destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Sends the code in a GET request off the main thread, then on the main thread parses the JSON
     * reply and hands the six credential strings to the listener.
     */
    private void processPromoCode(final String promocode, final ProcessPromoCodeListener processPromoCodeListener) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; null means the request failed,
            // and timeOut separates I/O failures from the others.
            String http_response = "";
            boolean timeOut = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                runOnUiThread(() -> {
                    // Only one progress dialog is created even when requests overlap, because the
                    // shared field is checked for null first.
                    if (dialog == null) {
                        dialog = new ProgressDialog(SetupActivity.this);
                        dialog.setMessage(getResources().getString(R.string.s_processing) + "...");
                        dialog.setIndeterminate(true);
                        dialog.show();
                    }
                });
            }
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The code is URL-encoded as UTF-8 so spaces and symbols survive the query
                    // string.
                    String url = "https://configs.example/driver_configs/driver_configs.php?log_in_promo=1&promo_code="
                            + URLEncoder.encode(promocode, "UTF-8");

                    try {
                        // Connection timeout 10 s; socket read timeout four times that, 40 s.
                        int TIMEOUT_MILLISEC = 10000;
                        HttpParams httpParams = new BasicHttpParams();
                        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
                        HttpConnectionParams.setSoTimeout(httpParams, 4 * TIMEOUT_MILLISEC);
                        HttpClient client = new DefaultHttpClient(httpParams);

                        HttpGet request = new HttpGet(url);

                        HttpResponse httpResponse = client.execute(request);

                        HttpEntity resEntityGet = httpResponse.getEntity();
                        http_response = EntityUtils.toString(resEntityGet);
                    } catch (IOException e) {
                        // Any I/O failure, not only a timeout, is reported to the user as a
                        // timeout.
                        http_response = null;
                        timeOut = true;
                    }
                } catch (Exception e) {
                    // Other failures, such as an encoding error in the outer block, leave the
                    // response null without the timeout toast, so the user sees nothing.
                    http_response = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                runOnUiThread(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });

                if (timeOut) {
                    Toast.makeText(SetupActivity.this, getResources().getString(R.string.e_time_out), Toast.LENGTH_LONG).show();
                    timeOut = false;
                }

                if (http_response != null) {
                    try {
                        JSONObject json = new JSONObject(http_response);

                        if (!json.isNull("driver_config")) {
                            JSONObject driver_config = json.getJSONObject("driver_config");

                            // All six fields are read before the listener runs, so a missing field
                            // stops the whole update instead of filling only some fields.
                            String ipAddress = driver_config.getString("ip1");
                            String key = driver_config.getString("key1");
                            String ipAddress2 = driver_config.getString("ip2");
                            String key2 = driver_config.getString("key2");
                            String sp_login = driver_config.getString("login");
                            String sp_pass = driver_config.getString("pass");

                            processPromoCodeListener.onSuccess(ipAddress, key, ipAddress2, key2, sp_login, sp_pass);

                            // Stores the promo address and empties the cached tariff and area
                            // entries kept through ServiceAction.saveDataPref, so stale data for a
                            // previous server is not reused.
                            ServiceAction.saveDataPref(SetupActivity.this, "ip_promos", ipAddress);


                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_list", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getarea_border", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_area_time", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_area", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_km", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_time", "");
                            ServiceAction.saveDataPref(SetupActivity.this, "getTarif_list", "");
                        } else if (!json.isNull("error")) {
                            JSONObject error = json.getJSONObject("error");

                            // These calls throw when code or message is absent, in which case the
                            // toast below is skipped.
                            error.getString("code");
                            error.getString("message");

                            Toast.makeText(SetupActivity.this,
                                    getResources().getString(R.string.e_invalid_promocode),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Callback that receives the two address/key pairs and the login and password from a
     * successful promo reply.
     */
    public interface ProcessPromoCodeListener {
        void onSuccess(String ipAddress, String key, String ipAddress2, String key2, String sp_login, String sp_pass);
    }

    /**
     * Rescales every label from gv's percentage: tab titles use 12 sp and other texts 14 sp at 100
     * percent, with integer division. For example scale 130 gives 1560/100 = 15 sp for tabs and
     * 1820/100 = 18 sp for labels. Each text is set again as SPANNABLE with its current content.
     */
    private void changeTextSize() {

        int h;
        // Tab views come from createTabView, which is why each child has a tabsText view to
        // resize.
        int count = mTabHost.getTabWidget().getTabCount();
        for (h = 0; h < count; h++) {
            TextView tv = (TextView) mTabHost.getTabWidget().getChildTabViewAt(h).findViewById(R.id.tabsText);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 12) / 100);
            tv.setText(tv.getText(), TextView.BufferType.SPANNABLE);
        }

        TextView t_radius = (TextView) findViewById(R.id.t_radius);
        t_radius.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_radius.setText(t_radius.getText(), TextView.BufferType.SPANNABLE);

        TextView text_navigation = (TextView) findViewById(R.id.text_navigation);
        text_navigation.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        text_navigation.setText(text_navigation.getText(), TextView.BufferType.SPANNABLE);

        TextView t_hide_orders_using_swipe = (TextView) findViewById(R.id.t_hide_orders_using_swipe);
        t_hide_orders_using_swipe.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_hide_orders_using_swipe.setText(t_hide_orders_using_swipe.getText(), TextView.BufferType.SPANNABLE);

        TextView t_autoget_orders_in_radius = (TextView) findViewById(R.id.t_autoget_orders_in_radius);
        t_autoget_orders_in_radius.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_autoget_orders_in_radius.setText(t_autoget_orders_in_radius.getText(), TextView.BufferType.SPANNABLE);

        TextView t_show_map = (TextView) findViewById(R.id.t_show_map);
        t_show_map.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_show_map.setText(t_show_map.getText(), TextView.BufferType.SPANNABLE);

        TextView t_assing_order_type = (TextView) findViewById(R.id.t_assing_order_type);
        t_assing_order_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_assing_order_type.setText(t_assing_order_type.getText(), TextView.BufferType.SPANNABLE);

        TextView t_select_sound = (TextView) findViewById(R.id.t_select_sound);
        t_select_sound.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_select_sound.setText(t_select_sound.getText(), TextView.BufferType.SPANNABLE);

        TextView t_text_size = (TextView) findViewById(R.id.t_text_size);
        t_text_size.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_text_size.setText(t_text_size.getText(), TextView.BufferType.SPANNABLE);

        TextView t_bluetooth = (TextView) findViewById(R.id.t_bluetooth);
        t_bluetooth.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_bluetooth.setText(t_bluetooth.getText(), TextView.BufferType.SPANNABLE);

        TextView t_power = (TextView) findViewById(R.id.t_power);
        t_power.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_power.setText(t_power.getText(), TextView.BufferType.SPANNABLE);

        Button button1 = (Button) findViewById(R.id.button1);
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        button1.setText(button1.getText(), TextView.BufferType.SPANNABLE);

        Button button2 = (Button) findViewById(R.id.button2);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        button2.setText(button2.getText(), TextView.BufferType.SPANNABLE);

        TextView t1_tracker = (TextView) findViewById(R.id.t1_tracker);
        t1_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t1_tracker.setText(t1_tracker.getText(), TextView.BufferType.SPANNABLE);

        TextView t6_tracker = (TextView) findViewById(R.id.t6_tracker);
        t6_tracker.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t6_tracker.setText(t6_tracker.getText(), TextView.BufferType.SPANNABLE);

        TextView TextView01 = (TextView) findViewById(R.id.TextView01);
        TextView01.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        TextView01.setText(TextView01.getText(), TextView.BufferType.SPANNABLE);

        TextView TextView02 = (TextView) findViewById(R.id.TextView02);
        TextView02.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        TextView02.setText(TextView02.getText(), TextView.BufferType.SPANNABLE);

        TextView textSummOrder = (TextView) findViewById(R.id.textSummOrder);
        textSummOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        textSummOrder.setText(textSummOrder.getText(), TextView.BufferType.SPANNABLE);

        TextView textView4 = (TextView) findViewById(R.id.textView4);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        textView4.setText(textView4.getText(), TextView.BufferType.SPANNABLE);

        TextView textDistanceOrder = (TextView) findViewById(R.id.textDistanceOrder);
        textDistanceOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        textDistanceOrder.setText(textDistanceOrder.getText(), TextView.BufferType.SPANNABLE);

        TextView t_new_order_window_delay = (TextView) findViewById(R.id.t_new_order_window_delay);
        t_new_order_window_delay.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14) / 100);
        t_new_order_window_delay.setText(t_new_order_window_delay.getText(), TextView.BufferType.SPANNABLE);

    }

    /**
     * REORDER_TO_FRONT brings an existing sound list screen forward instead of stacking a new one.
     */
    public void btn_open_sound_list(View view) {
        startActivity(new Intent(this, SoundSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }



    /**
     * @param toggle показывать ли карту в заказах
     */
    private void saveMapSetup(boolean toggle) {
        // Clearing first leaves only this key in the MapSetup file; the same "t" or "f" string is
        // mirrored into gv.
        SharedPreferences prefs = getSharedPreferences("MapSetup", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.clear();
        if (toggle == true) {
            ed.putString("show_map_in_orders", "t");
            gv.setT_show_map_in_orders("t");
        } else {
            ed.putString("show_map_in_orders", "f");
            gv.setT_show_map_in_orders("f");
        }
        ed.commit();
    }

    /**
     * Defaults to "t", so the map is shown in orders until the user turns it off. gv receives the
     * raw stored string, not the checkbox state.
     */
    private void loadMapSetup() {
        SharedPreferences prefs = getSharedPreferences("MapSetup", android.content.Context.MODE_PRIVATE);
        if (prefs != null && mapCheckBox != null) {
            if (prefs.getString("show_map_in_orders", "t").equals("t")) {
                mapCheckBox.setChecked(true);
            } else {
                mapCheckBox.setChecked(false);
            }

            gv.setT_show_map_in_orders(prefs.getString("show_map_in_orders", "t"));
        }
    }

    /**
     * Stores 1 or 0 as an int, and gv receives the same number as its assign dialog type.
     */
    private void saveAssignWindowUpSetup(boolean assign_window_up) {
        SharedPreferences prefs = getSharedPreferences("assignWindowUpSetup", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.clear();
        if (assign_window_up == true) {
            ed.putInt("assing_window_up", 1);
            gv.setAssign_order_dialog_type(1);
        } else {
            ed.putInt("assing_window_up", 0);
            gv.setAssign_order_dialog_type(0);
        }

        ed.commit();
    }

    /**
     * Defaults to 0. onCreate may already have forced it to 0 when the overlay permission is
     * missing; any non-zero value checks the box.
     */
    private void loadAssignWindowUpSetup() {

        SharedPreferences prefs = getSharedPreferences("assignWindowUpSetup", android.content.Context.MODE_PRIVATE);
        if (prefs != null ) {
            int assign_window_up = prefs.getInt("assing_window_up", 0);

            gv.setAssign_order_dialog_type(assign_window_up);
            assignWindowUpCheckBox.setChecked(assign_window_up != 0);


        }


    }

    /**
     * Same clear-then-put pattern as saveMapSetup, in the hideOrdersSetup file under
     * t_hide_orders_swipe.
     */
    private void saveSetupSwipeOrders(boolean toggle) {
        SharedPreferences prefs = getSharedPreferences("hideOrdersSetup", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        ed.clear();
        if (toggle == true) {
            ed.putString("t_hide_orders_swipe", "t");
            gv.setT_hide_orders_swipe("t");
        } else {
            ed.putString("t_hide_orders_swipe", "f");
            gv.setT_hide_orders_swipe("f");
        }
        ed.commit();
    }

    /**
     * Defaults to "f", so swipe hiding is off until the user enables it.
     */
    private void loadSetupSwipeOrders() {
        SharedPreferences prefs = getSharedPreferences("hideOrdersSetup", android.content.Context.MODE_PRIVATE);
        if (prefs != null && ordersSwipeHideCheckBox != null) {
            if (prefs.getString("t_hide_orders_swipe", "f").equals("t")) {
                ordersSwipeHideCheckBox.setChecked(true);
            } else {
                ordersSwipeHideCheckBox.setChecked(false);
            }

            gv.setT_hide_orders_swipe(prefs.getString("t_hide_orders_swipe", "f"));
        }
    }

    /**
     * Both radius filters share the FilterSetup file, so the pair not being changed is read first
     * and written back next to the new pair. Values are stored as floats, so 0.5 or 0.1 round-trip
     * to gv as float precision. Example: auto-get position 4 writes autoget_radius_index 4 and
     * value 1.0, keeps the old radius pair, and sets gv's auto-get radius to 1.0.
     */
    private void saveFilterSetup(int radius_index, double radius_value, boolean flag_autoget_orders_filter) {
        SharedPreferences prefs = getSharedPreferences("FilterSetup", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        int radius_index_tmp = prefs.getInt("radius_index", 0);
        double radius_value_tmp = prefs.getFloat("radius_value", 0);
        int autoget_radius_index_tmp = prefs.getInt("autoget_radius_index", 0);
        double autoget_radius_value_tmp = prefs.getFloat("autoget_radius_value", 0);

        ed.remove("FilterSetup");
        ed.clear();

        // A fresh editor is taken and every key is put explicitly, so the commit below leaves both
        // pairs in the file.
        ed = prefs.edit();
        if (!flag_autoget_orders_filter) {
            ed.putInt("radius_index", radius_index);
            ed.putFloat("radius_value", (float) radius_value);

            ed.putInt("autoget_radius_index", autoget_radius_index_tmp);
            ed.putFloat("autoget_radius_value", (float) autoget_radius_value_tmp);

            gv.setRadius_filter(radius_value);
        } else {
            ed.putInt("autoget_radius_index", radius_index);
            ed.putFloat("autoget_radius_value", (float) radius_value);

            ed.putInt("radius_index", radius_index_tmp);
            ed.putFloat("radius_value", (float) radius_value_tmp);

            gv.setAutoget_radius_filter(radius_value);
        }

        ed.commit();
    }

    /**
     * Restores each spinner only when its view exists, but always copies both stored radii into
     * gv. Missing keys give index 0 and value 0, the first entry of each list.
     */
    private void loadFilterSetup() {
        SharedPreferences prefs = getSharedPreferences("FilterSetup", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();

        if (prefs != null) {
            if (spinner_filter != null)
                spinner_filter.setSelection(prefs.getInt("radius_index", 0));

            gv.setRadius_filter(prefs.getFloat("radius_value", 0));

            if (spinner_autoget_orders_filter != null)
                spinner_autoget_orders_filter.setSelection(prefs.getInt("autoget_radius_index", 0));

            gv.setAutoget_radius_filter(prefs.getFloat("autoget_radius_value", 0));
        }

        ed.remove("FilterSetup");
        ed.clear();
    }

    /**
     * Missing key gives position 0, the first entry of navigation_apps.
     */
    private void restoreSelectedNavigationApp(Spinner navigation) {
        SharedPreferences prefs = getSharedPreferences("NavigationApp", android.content.Context.MODE_PRIVATE);
        if (navigation != null)
            navigation.setSelection(prefs.getInt("navigation_application", 0));
    }

    private void saveSelectedNavigationApp(int position) {

        SharedPreferences prefs = getSharedPreferences("NavigationApp", android.content.Context.MODE_PRIVATE);
        Editor ed = prefs.edit();
        // Only the position is stored, not the app itself, so reordering the string array changes
        // what a saved position means.
        ed.putInt("navigation_application", position).commit();
    }

    /**
     * The tag string is both the tab's identifier and its visible title; the indicator is a custom
     * view built by createTabView.
     */
    private void setupTab(final View view, final String tag, final int contentId, final int iconRes) {
        View tabView = createTabView(mTabHost.getContext(), tag, iconRes);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabView);
        tabSpec.setContent(contentId);
        mTabHost.addTab(tabSpec);
    }

    /**
     * Inflates the shared tab layout so every tab has tabsText and tabsImage, which changeTextSize
     * relies on.
     */
    private static View createTabView(final Context context, final String text, final int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabsImage);
        tv.setText(text);
        imageView.setImageResource(iconRes);
        return view;
    }

    /**
     * Lets the user enter a promo code at any time, using the same success listener as the
     * automatic prompt in onCreate.
     */
    public void btn_use_promo_Click(View view) {
        showCodeInputDialog(getProcessPromoCodeListener());
    }

    /**
     * Reads all fields, removes spaces, may fill a default second pair, then checks the first key
     * against codes derived from the first address. On success it updates gv, checks the second
     * pair the same way (clearing it when it fails), writes the setup file and finishes; otherwise
     * it shows a key error and stays open. The sound path is stored in gv even when the key is
     * rejected.
     */
    public void btn_save_Click(View view) {
        String ip_address = ((EditText) findViewById(R.id.editIpAddress)).getText().toString();
        String key = ((EditText) findViewById(R.id.editKey)).getText().toString();
        String ip_address2 = ((EditText) findViewById(R.id.editIpAddress2)).getText().toString();
        String key2 = ((EditText) findViewById(R.id.editKey2)).getText().toString();
        String login = ((EditText) findViewById(R.id.editLogin)).getText().toString();
        String pass = ((EditText) findViewById(R.id.editPass)).getText().toString();
        editSoundPath = (EditText) findViewById(R.id.editSoundPath);
        String sound_path = editSoundPath.getText().toString();
        gv.setS_sound_path(sound_path);

        if (!ip_address.isEmpty() && !ip_address2.isEmpty()) ;
        if (!key.isEmpty() && !key2.isEmpty()) ;

        // Every space is removed, not just leading or trailing ones, so "a b" becomes "ab" before
        // any code is computed.
        if (ip_address.contains(" "))
            ip_address = ip_address.replace(" ", "");
        if (key.contains(" "))
            key = key.replace(" ", "");
        if (ip_address2.contains(" "))
            ip_address2 = ip_address2.replace(" ", "");
        if (key2.contains(" "))
            key2 = key2.replace(" ", "");
        if (login.contains(" "))
            login = login.replace(" ", "");
        if (pass.contains(" "))
            pass = pass.replace(" ", "");

        // When the first address is one of two fixed values and the second address is empty, the
        // second address and its key are filled with the other fixed value and a fixed key, and
        // are then checked like user input.
        if (ip_address.equals("203.0.113.15") && ip_address2.equals("")) {
            ip_address2 = "main-server.example";
            key2 = "3007";

        } else if (ip_address.equals("main-server.example") && ip_address2.equals("")) {
            ip_address2 = "203.0.113.15";
            key2 = "135219";
        }

        // Three letter-based codes from the first address; a code of 1 means no contributing
        // character was seen and is never accepted.
        int code_ip_address_home_new = get_code(ip_address);
        int code_ip_address_home_new2 = get_code2(ip_address);
        int code_ip_address_home_new3 = get_code3(ip_address);
        String[] split_ip_address = ip_address.split("\\.");
        if (split_ip_address.length > 3) {
            if (split_ip_address[3].contains(":")) {
                int dots_index = split_ip_address[3].indexOf(":");
                split_ip_address[3] = split_ip_address[3].substring(0, dots_index);
            }
        }

        // ключ должен совпасть с одним из кодов, вычисленных по адресу сервера
        if (code_ip_address_home_new != 1 &&
                isInteger(key) && code_ip_address_home_new == Integer.parseInt(key) ||

                code_ip_address_home_new2 != 1 &&
                        isInteger(key) && code_ip_address_home_new2 == Integer.parseInt(key) ||

                code_ip_address_home_new3 != 1 &&
                        isInteger(key) && code_ip_address_home_new3 == Integer.parseInt(key) ||

                Utilities.isIpAddress(ip_address) && checkIp(key, split_ip_address))

        {
            gv.setS_ip_address(ip_address);
            // The saved address also becomes the active address in gv.
            gv.setS_ip_address_active(gv.getS_ip_address());
            gv.setS_key(key);
            gv.setS_login(login);
            gv.setS_pass(pass);
            gv.setS_sound_path(sound_path);

            int code_ip_address2_home_new = get_code(ip_address2);
            int code_ip_address2_home_new2 = get_code2(ip_address2);
            int code_ip_address2_home_new3 = get_code3(ip_address2);
            String[] split_ip_address2 = ip_address2.split("\\.");
            if (split_ip_address2.length > 3) {
                if (split_ip_address2[3].contains(":")) {
                    int dots_index = split_ip_address2[3].indexOf(":");
                    split_ip_address2[3] = split_ip_address2[3].substring(0, dots_index);
                }
            }

            // Inverse of the first check applied to the second pair: it fails only when no code,
            // nor the IP check, matches key2. An empty second address fails silently; a non-empty
            // one also shows the key2 error toast.
            if ((code_ip_address2_home_new == 1 || !isInteger(key2)
                    || code_ip_address2_home_new != Integer.parseInt(key2))
                    && (code_ip_address2_home_new2 == 1 || !isInteger(key2)
                    || code_ip_address2_home_new2 != Integer.parseInt(key2))
                    && (code_ip_address2_home_new3 == 1 || !isInteger(key2)
                    || code_ip_address2_home_new3 != Integer.parseInt(key2))
                    && (!Utilities.isIpAddress(ip_address2) || !checkIp(key2, split_ip_address2))) {
                gv.setS_ip_address2("");
                gv.setS_key2("");
                if (ip_address2.length() > 0) {
                    Toast.makeText(getApplicationContext(), R.string.t_key2_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                gv.setS_ip_address2(ip_address2);
                gv.setS_key2(key2);
            }

            // Nine fields joined by "|" in a fixed order: address, key, login, password, sound
            // path, address 2, key 2, text scale, window delay. Whatever reads this file depends
            // on that order.
            String text_save = gv.getS_ip_address() + "|" + gv.getS_key() + "|" + gv.getS_login() + "|" + gv.getS_pass() + "|" + gv.getS_sound_path()
                    + "|" + gv.getS_ip_address2() + "|" + gv.getS_key2() + "|" + gv.getTextSize() + "|" + gv.getNew_order_window_delay();
            // Written in private mode under the file name from gv, replacing the previous content.
            // A write failure is ignored and the screen still finishes.
            try (FileOutputStream fOut = this.openFileOutput(gv.getF_setup(), MODE_PRIVATE)) {
                byte[] b = text_save.getBytes();
                fOut.write(b);
            } catch (IOException e) {
            }
            isActive = false;
            finish();
        } else {
            Toast.makeText(getApplicationContext(), R.string.t_key_error, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkIp(String p_key, String... p_args) {


        return p_args.length == 4 && !p_key.isEmpty() && isInteger(p_key) &&
                (Integer.parseInt(p_args[0]) * 15 + Integer.parseInt(p_args[1]) * 4 +
                        Integer.parseInt(p_args[2]) * 1989 - Integer.parseInt(p_args[3]) == Integer.parseInt(p_key));
    }

    /**
     * Relies on Integer.parseInt, so a leading sign is accepted while spaces, decimals and values
     * outside int range are rejected; null also gives false, because parseInt throws
     * NumberFormatException for it.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    @Override
    public void onResume() {
        // Recorded before super.onResume so MenuActivity can reopen this screen as the last one
        // visited.
        MenuActivity.writeLastActivity(getBaseContext(), SetupActivity.class);

        super.onResume();
    }

    /**
     * Starts at 1 and walks the string one character at a time: each lowercase letter multiplies
     * by its weight (1 to 9 by keyboard row position) and ":" adds 9; digits, dots and other
     * characters are ignored. Example: "a:b" gives 1*2 = 2, +9 = 11, *6 = 66. Long inputs wrap
     * around on int overflow.
     */
    private int get_code(String config) {
        int code_home_new = 1;
        for (int i = 0; i < config.length(); i++) {
            if (config.substring(i, i + 1).equals("q")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("w")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("e")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("r")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("t")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("y")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("u")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("i")) code_home_new = code_home_new * 8;
            if (config.substring(i, i + 1).equals("o")) code_home_new = code_home_new * 9;
            if (config.substring(i, i + 1).equals("p")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("a")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("s")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("d")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("f")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("g")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("h")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("j")) code_home_new = code_home_new * 8;
            if (config.substring(i, i + 1).equals("k")) code_home_new = code_home_new * 9;
            if (config.substring(i, i + 1).equals("l")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("z")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("x")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("c")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("v")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("b")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("n")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("m")) code_home_new = code_home_new * 8;
            if (config.substring(i, i + 1).equals(":")) code_home_new = code_home_new + 9;
        }
        return code_home_new;
    }

    /**
     * Same walk as get_code, but only w, e, r, a, s, d, z, x and c multiply; the other letters and
     * ":" add their weight. Example: "a:b" gives 1*2 = 2, +9 = 11, +6 = 17.
     */
    private int get_code2(String config) {
        int code_home_new = 1;
        for (int i = 0; i < config.length(); i++) {
            if (config.substring(i, i + 1).equals("q")) code_home_new = code_home_new + 1;
            else if (config.substring(i, i + 1).equals("w")) code_home_new = code_home_new * 2;
            else if (config.substring(i, i + 1).equals("e")) code_home_new = code_home_new * 3;
            else if (config.substring(i, i + 1).equals("r")) code_home_new = code_home_new * 4;
            else if (config.substring(i, i + 1).equals("t")) code_home_new = code_home_new + 5;
            else if (config.substring(i, i + 1).equals("y")) code_home_new = code_home_new + 6;
            else if (config.substring(i, i + 1).equals("u")) code_home_new = code_home_new + 7;
            else if (config.substring(i, i + 1).equals("i")) code_home_new = code_home_new + 8;
            else if (config.substring(i, i + 1).equals("o")) code_home_new = code_home_new + 9;
            else if (config.substring(i, i + 1).equals("p")) code_home_new = code_home_new + 1;
            else if (config.substring(i, i + 1).equals("a")) code_home_new = code_home_new * 2;
            else if (config.substring(i, i + 1).equals("s")) code_home_new = code_home_new * 3;
            else if (config.substring(i, i + 1).equals("d")) code_home_new = code_home_new * 4;
            else if (config.substring(i, i + 1).equals("f")) code_home_new = code_home_new + 5;
            else if (config.substring(i, i + 1).equals("g")) code_home_new = code_home_new + 6;
            else if (config.substring(i, i + 1).equals("h")) code_home_new = code_home_new + 7;
            else if (config.substring(i, i + 1).equals("j")) code_home_new = code_home_new + 8;
            else if (config.substring(i, i + 1).equals("k")) code_home_new = code_home_new + 9;
            else if (config.substring(i, i + 1).equals("l")) code_home_new = code_home_new + 1;
            else if (config.substring(i, i + 1).equals("z")) code_home_new = code_home_new * 2;
            else if (config.substring(i, i + 1).equals("x")) code_home_new = code_home_new * 3;
            else if (config.substring(i, i + 1).equals("c")) code_home_new = code_home_new * 4;
            else if (config.substring(i, i + 1).equals("v")) code_home_new = code_home_new + 5;
            else if (config.substring(i, i + 1).equals("b")) code_home_new = code_home_new + 6;
            else if (config.substring(i, i + 1).equals("n")) code_home_new = code_home_new + 7;
            else if (config.substring(i, i + 1).equals("m")) code_home_new = code_home_new + 8;
            else if (config.substring(i, i + 1).equals(":")) code_home_new = code_home_new + 9;
        }
        return code_home_new;
    }

    /**
     * Same multiplicative letter weights as get_code but ":" is ignored, so it differs from
     * get_code only for inputs with a colon. Example: "a:b" gives 2*6 = 12 instead of 66.
     */
    private int get_code3(String config) {
        int code_home_new = 1;
        for (int i = 0; i < config.length(); i++) {
            if (config.substring(i, i + 1).equals("q")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("w")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("e")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("r")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("t")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("y")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("u")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("i")) code_home_new = code_home_new * 8;
            if (config.substring(i, i + 1).equals("o")) code_home_new = code_home_new * 9;
            if (config.substring(i, i + 1).equals("p")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("a")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("s")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("d")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("f")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("g")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("h")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("j")) code_home_new = code_home_new * 8;
            if (config.substring(i, i + 1).equals("k")) code_home_new = code_home_new * 9;
            if (config.substring(i, i + 1).equals("l")) code_home_new = code_home_new * 1;
            if (config.substring(i, i + 1).equals("z")) code_home_new = code_home_new * 2;
            if (config.substring(i, i + 1).equals("x")) code_home_new = code_home_new * 3;
            if (config.substring(i, i + 1).equals("c")) code_home_new = code_home_new * 4;
            if (config.substring(i, i + 1).equals("v")) code_home_new = code_home_new * 5;
            if (config.substring(i, i + 1).equals("b")) code_home_new = code_home_new * 6;
            if (config.substring(i, i + 1).equals("n")) code_home_new = code_home_new * 7;
            if (config.substring(i, i + 1).equals("m")) code_home_new = code_home_new * 8;
        }
        return code_home_new;
    }

    /**
     * The first switch acts only on RESULT_OK with data. The overlay check in the second switch
     * runs whatever the result code is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            Bundle args = data.getExtras();
            switch (requestCode) {
                // Copies the printer screen's boolean result into the checkbox; its listener sees
                // isPressed false and does not reopen the printer screen.
                case 999:
                    // On returning from the printer settings
                    if (args != null) {
                        if (args.containsKey("SelectPrinterActivityResult")) {
                            boolean result = args.getBoolean("SelectPrinterActivityResult");

                            CheckBox bltCheckBox = (CheckBox) findViewById(R.id.bltCheckBox);
                            bltCheckBox.setChecked(result);
                        }
                    }
                    break;
                case Registration.REQUEST_CODE_OK:
                    if (args != null) {
                        if (args.containsKey("EnterPromocodeActivityResult")) {
                            args.getString("EnterPromocodeActivityResult");
                        }
                    }
                    break;
            }
        }
        switch (requestCode){
            // Rechecks the overlay permission and mirrors it into the checkbox. The checkbox
            // listener then saves the matching 1 or 0.
            case InlinePermissions.REQUEST_CODE_OK: {
                InlinePermissions inlinePermissions = new InlinePermissions(this);
                CheckBox assignWindowUp = findViewById(R.id.assignWindowUpCheckBox);
                assignWindowUp.setChecked(inlinePermissions.isCanDrawOverlays());
            }
        }
    }

}
