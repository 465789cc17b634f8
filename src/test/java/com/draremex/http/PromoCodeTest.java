package com.draremex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draremex.StubServer;
import com.draremex.client.SetupActivity;
import com.draremex.data.Global_vars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import taxi_905.drive.R;

/**
 * The promo-code request reaches the stand-in's licence service at configs.example (pointed at this machine
 * by jdk.net.hosts.file), which always refuses; SetupActivity shows e_invalid_promocode.
 */
@RunWith(PromoCodeTest.ApacheRunner.class)
public class PromoCodeTest {

    /**
     * android-all carries a few framework classes of org.apache.http (SSLSocketFactory among them) that
     * Robolectric would load in place of the Apache client's own; the app's DefaultHttpClient needs the library's.
     */
    public static class ApacheRunner extends RobolectricTestRunner {
        public ApacheRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // The class entry also keeps this sandbox apart from the default one (the package list is not
            // part of a sandbox's identity).
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    @Test
    public void refusedPromoCodeShowsInvalidPromocode() throws Exception {
        StubServer.start();
        StubServer.dispatch("reset");
        ((Global_vars) RuntimeEnvironment.getApplication()).setS_ip_address("localhost"); // no automatic promo request
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();

        setup.btn_use_promo_Click(null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("TAXI 42");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String invalid = setup.getString(R.string.e_invalid_promocode);
        StubServer.idleUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), "the refusal toast");
        assertTrue(StubServer.state().contains("promo_requests=TAXI 42\n"));
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
