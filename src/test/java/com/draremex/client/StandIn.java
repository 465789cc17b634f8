package com.draremex.client;

import static com.draremex.StubServer.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draremex.StubServer;
import com.draremex.data.Global_vars;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Runs ServiceAction against the stand-in server (reset first) with the login of its data file. */
final class StandIn {
    private StandIn() {
    }

    static ServiceController<ServiceAction> startService() {
        Global_vars gv = (Global_vars) RuntimeEnvironment.getApplication();
        StubServer.prepare(gv);
        gv.setS_ip_address("localhost");
        gv.setS_ip_address_active("localhost");
        gv.setRequest_timer("1");
        return Robolectric.buildService(ServiceAction.class).create().startCommand(0, 1);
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
