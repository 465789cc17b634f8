package com.draremex.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** Runs ServiceAction against the stand-in server (reset first) with the login of its data file. */
final class StandIn {
    private StandIn() {
    }

    static ServiceController<ServiceAction> startService() {
        StubServer.start();
        StubServer.dispatch("reset");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Global_vars gv = (Global_vars) app;
        gv.setS_ip_address("localhost");
        gv.setS_ip_address_active("localhost");
        gv.setS_login("driver101");
        gv.setS_pass("secret101");
        gv.setS_key("1");
        gv.setRequest_timer("1");
        return Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
    }

    /** Runs the main looper until done holds (20 s at most). */
    static void idleUntil(BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next started activity of the class, skipping the others the app opens meanwhile. */
    static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        }, cls.getSimpleName());
        return found[0];
    }
}
