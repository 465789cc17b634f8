/*
 * Checks MenuActivity: with settings filled it starts ServiceAction, passing the last saved
 * screen, sets the work flag and the login query, and each menu button starts its own screen. Exit
 * stops the service and closes the menu, empty settings or a registration link open SetupActivity
 * unless it is already active, and the logo shows only once Brand's logo file exists. Each test
 * builds a new menu on the shared Global_vars, and setUp clears the static SetupActivity.isActive
 * because one test sets it to true.
 */
package com.draremex.client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.draremex.data.Global_vars;
import com.draremex.other.Brand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/** The main screen: service start, a button per screen, exit, the settings gate and the logo. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private Application app;
    private Global_vars gv;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gv = (Global_vars) app;
        SetupActivity.isActive = false;
    }

    /**
     * The four values with which the settings check passes in these tests.
     */
    private void fillSettings() {
        gv.setS_ip_address("localhost");
        gv.setS_key("1");
        gv.setS_login("driver");
        gv.setS_pass("secret");
    }

    private MenuActivity open() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    @Test
    public void menuStartsTheServiceAndOpensEachScreen() {
        fillSettings();
        // Saved before the menu opens, so the service start intent carries AccountActivity in its
        // lastActivity extra.
        MenuActivity.writeLastActivity(app, AccountActivity.class);
        MenuActivity menu = open();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceAction.class.getName(), service.getComponent().getClassName());
        assertEquals(AccountActivity.class.getName(), service.getStringExtra("lastActivity"));
        assertEquals(1, gv.getWork_application());
        assertEquals("&get_login=1", gv.getURL_login());
        assertEquals(menu, MenuActivity.activity);

        // Buttons and screens pair by index; getNextStartedActivity takes each intent off the
        // queue, so each click is checked on its own.
        int[] buttons = {R.id.menu_btn_orders, R.id.menu_btn_tracker, R.id.menu_btn_sectors, R.id.menu_btn_account,
                R.id.menu_btn_rating, R.id.menu_btn_setup};
        Class<?>[] screens = {OrderActivity.class, TrackerActivity.class, SectorsActivity.class, AccountActivity.class,
                RatingActivity.class, SetupActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serviceAlreadyRunningIsNotStartedAgain() {
        fillSettings();
        // With the service already marked as running, opening the menu must start no service.
        gv.setWork_service(1);
        open();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void exitStopsTheServiceAndClosesTheMenu() {
        fillSettings();
        MenuActivity menu = open();
        menu.findViewById(R.id.menu_btn_exit).performClick();

        assertEquals(ServiceAction.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, gv.getWork_application());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void incompleteSettingsOrARegistrationLinkOpenTheSettings() {
        // Four cases in order, each on a new menu: no settings opens setup, filled settings open
        // nothing, a registration link opens setup despite the settings, and an active
        // SetupActivity keeps even the link from opening it again.
        assertEquals(SetupActivity.class.getName(), startedAfterCheck(open()));

        fillSettings();
        assertNull(startedAfterCheck(open()));

        gv.setRegister_by_link(true);
        assertEquals(SetupActivity.class.getName(), startedAfterCheck(open()));

        SetupActivity.isActive = true;
        assertNull(startedAfterCheck(open()));
    }

    private static String startedAfterCheck(MenuActivity menu) {
        // The settings check does not run during setup, so one second of looper time is run before
        // the started screen is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(menu).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void logoShowsOnlyWhenBrandHasSavedIt() throws Exception {
        fillSettings();
        // The first open runs before the file is written, so it shows the logo hidden.
        assertEquals(View.GONE, open().findViewById(R.id.menu_logo).getVisibility());

        // Writes a 4x4 PNG to the path Brand.getLogoFile gives, which the next open finds.
        try (FileOutputStream out = new FileOutputStream(Brand.getLogoFile(app))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(View.VISIBLE, open().findViewById(R.id.menu_logo).getVisibility());
    }
}
