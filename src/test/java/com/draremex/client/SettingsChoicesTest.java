/*
 * Robolectric tests that make choices on the settings, sound-selection and printer screens, then
 * check the SharedPreferences files and Global_vars fields they write. Each test then reopens a
 * screen, or creates MenuActivity or ServiceAction, to show the stored values being read back. The
 * tests share the application object, used both as the Context and as Global_vars. setUp also
 * points the static MenuActivity.context at it and stores an address. The idle helper advances the
 * main looper by 200 ms, so posted callbacks such as spinner selections and dialog steps run
 * before the assertions.
 */
package com.draremex.client;

import static com.draremex.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;
import com.draremex.dialogs.PrinterSettingsDialog;
import com.draremex.other.battery.PowerImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import taxi_905.drive.R;

/** Choices made on the settings screens are stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChoicesTest {

    private Application app;
    /**
     * This is the same object as app, cast to reach its getters and setters.
     */
    private Global_vars gv;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gv = (Global_vars) app;
        MenuActivity.context = app;
        // A stored address keeps the settings screen from asking for a promo code.
        gv.setS_ip_address("localhost");
    }

    private static void idle() {
        // Tasks posted with a delay of up to 200 ms run here, and later ones stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private SetupActivity openSetup() {
        // Setup is followed by idling so that posted work from opening the screen runs before the
        // test touches the views.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        idle();
        return setup;
    }

    @Test
    public void theSoundChosenForAnEventIsSavedAndReadByTheService() {
        // The raw resource id is looked up by name, so it can be compared with the stored sound.
        int sound5 = app.getResources().getIdentifier("sound5", "raw", app.getPackageName());
        // Extra id_sound 2 picks the event at index 2 of the sound list.
        SoundSelectActivity select = Robolectric.buildActivity(SoundSelectActivity.class,
                new Intent().putExtra("id_sound", 2)).setup().get();
        // The preview needs media info in Robolectric. Row 0 is the event's standard sound, row i the raw sound i.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound5),
                new ShadowMediaPlayer.MediaInfo());
        ((LinearLayout) select.findViewById(R.id.sound_select_list)).getChildAt(5).performClick();
        select.btn_save(null);

        // The in-memory entry is overwritten first, so only a reload from storage can make the
        // assertion at 259 pass.
        gv.getSound_list().set(2, R.raw.message);
        // Create followed by destroy is enough, because reading the saved sounds happens when the
        // service is created.
        Robolectric.buildService(ServiceAction.class).create().destroy();
        // Row 5 maps to raw sound 5, since row 0 is the event's standard sound.
        assertEquals(sound5, (int) gv.getSound_list().get(2));
        // Events that were not changed keep their standard sound, which is neworder for index 0.
        assertEquals(R.raw.neworder, (int) gv.getSound_list().get(0));
    }

    @Test
    public void displayAndOrderOptionsAreSavedAndReadBack() {
        gv.setT_allow_autoget_orders_in_radius("t");
        SetupActivity setup = openSetup();
        ((CheckBox) setup.findViewById(R.id.mapCheckBox)).setChecked(false);
        ((CheckBox) setup.findViewById(R.id.ordersSwipeHideCheckBox)).setChecked(true);
        ((Spinner) setup.findViewById(R.id.spinner_filter)).setSelection(3);
        ((Spinner) setup.findViewById(R.id.spinner_autoget_orders_filter)).setSelection(2);
        ((Spinner) setup.findViewById(R.id.navigation)).setSelection(2);
        // Idling lets the spinner selection listeners run, and they do the saving.
        idle();

        // Flags are stored as the strings "t" and "f", not as booleans.
        assertEquals("f", app.getSharedPreferences("MapSetup", 0).getString("show_map_in_orders", ""));
        assertEquals("t", app.getSharedPreferences("hideOrdersSetup", 0).getString("t_hide_orders_swipe", ""));
        SharedPreferences filter = app.getSharedPreferences("FilterSetup", 0);
        // Radius index 3 is stored together with its value 2 km. Autoget index 2 is stored with
        // 0.2, so index and value are saved as a pair.
        assertEquals(3, filter.getInt("radius_index", -1));
        assertEquals(2f, filter.getFloat("radius_value", -1), 0);
        assertEquals(2, filter.getInt("autoget_radius_index", -1));
        assertEquals(0.2f, filter.getFloat("autoget_radius_value", -1), 0);
        assertEquals(2, app.getSharedPreferences("NavigationApp", 0).getInt("navigation_application", -1));

        // The in-memory values are changed away from the saved ones, so the reopened screen has to
        // restore them from preferences.
        gv.setT_show_map_in_orders("t");
        gv.setRadius_filter(0);
        gv.setAutoget_radius_filter(0);
        setup = openSetup();
        assertFalse(((CheckBox) setup.findViewById(R.id.mapCheckBox)).isChecked());
        assertTrue(((CheckBox) setup.findViewById(R.id.ordersSwipeHideCheckBox)).isChecked());
        assertEquals(3, ((Spinner) setup.findViewById(R.id.spinner_filter)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) setup.findViewById(R.id.spinner_autoget_orders_filter)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) setup.findViewById(R.id.navigation)).getSelectedItemPosition());
        assertEquals("f", gv.getT_show_map_in_orders());
        assertEquals(2, gv.getRadius_filter(), 0);
        assertEquals(0.2, gv.getAutoget_radius_filter(), 1e-6);
    }

    @Test
    public void savedOptionsApplyFromTheStartWithoutOpeningTheSettings() {
        // commit writes synchronously, so the values are on disk before MenuActivity reads them.
        app.getSharedPreferences("MapSetup", 0).edit().putString("show_map_in_orders", "f").commit();
        app.getSharedPreferences("FilterSetup", 0).edit().putFloat("radius_value", 0.5f)
                .putFloat("autoget_radius_value", 0.3f).commit();
        // The key is spelled "assing_window_up", as the code reads it.
        app.getSharedPreferences("assignWindowUpSetup", 0).edit().putInt("assing_window_up", 1).commit();
        app.getSharedPreferences("toasts_about_new_orders", 0).edit().putString("show_toasts_about_new_orders", "f").commit();
        // Only MenuActivity is set up, so it alone must load every saved option into Global_vars.
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertEquals("f", gv.getT_show_map_in_orders());
        assertEquals(0.3, gv.getAutoget_radius_filter(), 1e-6);
        assertEquals(1, gv.getAssign_order_dialog_type());
        assertEquals("f", gv.getT_show_toasts_about_new_orders());

        // About 0.4 km from order 101 and 2.6 km from 102: the service lists 101 alone and takes none by itself.
        gv.setLatitude(50.4537);
        gv.setLongitude(30.5234);
        ServiceController<ServiceAction> service = StandIn.startService();
        try {
            // This waits until the first poll's reply fills the order list.
            idleUntil(() -> gv.getOrder_list() != null, "the order list");
            // A single order is listed, which matches the 0.5 km radius saved above.
            assertEquals(1, gv.getOrder_list().length);
            assertEquals("101", gv.getOrder_list()[0][0]);
        } finally {
            // finally stops the service even when an assertion fails.
            StubServer.stop(service);
        }
    }

    @Test
    public void theSoundFolderChosenReachesTheSoundPathField() {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // mkdirs returns true only if it created the folder, so the folder is new in this test.
        assertTrue(music.mkdirs());
        SetupActivity setup = openSetup();
        // This button opens the folder chooser dialog.
        setup.findViewById(R.id.button).performClick();
        idle();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = chooser.getListView().getAdapter();
        int i = 0;
        while (!"Music".equals(items.getItem(i))) i++;
        // Clicking the row enters the folder. A newer dialog then shows, and its positive button
        // confirms the choice.
        chooser.getListView().performItemClick(null, i, i);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen folder's absolute path is written into the sound path field.
        assertEquals(music.getAbsolutePath(), ((EditText) setup.findViewById(R.id.editSoundPath)).getText().toString());
    }

    @Test
    public void theSoundListRecordsItselfAsTheLastScreen() {
        Robolectric.buildActivity(SoundSetupActivity.class).setup();
        Robolectric.buildActivity(MenuActivity.class).setup(); // starts the service for the last screen
        // The last screen is passed to the service as the "lastActivity" extra on its start
        // intent.
        assertEquals(SoundSetupActivity.class.getName(), shadowOf(app).getNextStartedService().getStringExtra("lastActivity"));
    }

    @Test
    public void thePrinterChoiceIsStoredAndReturnedToTheSettings() {
        SetupActivity setup = openSetup();
        CheckBox printer = setup.findViewById(R.id.bltCheckBox);
        // The box is pressed while its state changes, so the change counts as the driver's click.
        // It then asks for the printer dialog with request code 999.
        printer.setPressed(true);
        printer.setChecked(true);
        ShadowActivity.IntentForResult ask = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(999, ask.requestCode);

        Activity dialog = Robolectric.buildActivity(PrinterSettingsDialog.class, ask.intent).setup().get();
        // Until OK the result is the stored state (off).
        assertFalse(shadowOf(dialog).getResultIntent().getBooleanExtra("SelectPrinterActivityResult", true));
        ((PrinterSettingsDialog) dialog).btn_ok(null);
        // OK stores the choice under "bluetooth_printer" in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bluetooth_printer", false));

        // This unpressed uncheck shows that the dialog's result, and not the box's current state,
        // decides the final value.
        printer.setPressed(false);
        printer.setChecked(false);
        // The dialog's result code and intent are sent back to the settings screen as its activity
        // result.
        shadowOf(setup).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(printer.isChecked());
        // A new settings screen reads the stored choice and shows the box checked.
        assertTrue(((CheckBox) openSetup().findViewById(R.id.bltCheckBox)).isChecked());
    }

    @Test
    public void theBatteryPromptIsShownOnlyWhileTheAppIsOptimised() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PowerImp power = new PowerImp(app);
        // While the app is optimised, the check starts the system request and records "power_ask".
        assertTrue(power.isOptimizationAsk());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        assertTrue(prefs.getBoolean("power_ask", false));

        // The preferences are cleared, so a leftover "power_ask" cannot hide whether the second
        // check writes it.
        prefs.edit().clear().commit();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertFalse(power.isOptimizationAsk());
        // Once the app is ignoring optimisations, no request is started and nothing is stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean("power_ask", false));
    }
}
