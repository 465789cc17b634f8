package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.draremex.data.Global_vars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The settings gate: Save with a server address and a key that does not belong to it shows
 * t_key_error and stores nothing. The key "1" never passes: every code check excludes 1.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupGateTest {

    @Test
    public void wrongKeyShowsTheKeyErrorAndStoresNothing() {
        Global_vars gv = (Global_vars) RuntimeEnvironment.getApplication();
        // A host name is refused before the number formula; a well-formed address goes through it.
        for (String address : new String[]{"localhost", "10.0.0.1"}) {
            SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
            ((EditText) setup.findViewById(R.id.editIpAddress)).setText(address);
            ((EditText) setup.findViewById(R.id.editKey)).setText("1");
            ((EditText) setup.findViewById(R.id.editLogin)).setText("driver");
            ((EditText) setup.findViewById(R.id.editPass)).setText("secret");

            setup.btn_save_Click(setup.findViewById(R.id.button1));

            assertEquals(setup.getString(R.string.t_key_error), ShadowToast.getTextOfLatestToast());
            assertFalse(new File(setup.getFilesDir(), gv.getF_setup()).exists());
            assertEquals("", gv.getS_ip_address());
            assertEquals("", gv.getS_ip_address_active());
            assertEquals("", gv.getS_key());
            assertEquals("", gv.getS_login());
            assertEquals("", gv.getS_pass());
            assertFalse(setup.isFinishing());
        }
    }
}
