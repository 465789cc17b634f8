package com.draremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.draremex.client.SplashScreenActivity;
import com.draremex.http.PromoCodeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start command (README): runs the app as Android does, from the launcher's SplashScreenActivity, with the
 * stand-in dispatch server running. It answers the permission prompt with a grant, follows every screen the app
 * opens by itself, saves a PNG of each to target/ and prints the texts on it. It supplies no key, setting or
 * state, so a new user's app ends at the settings screen. Not part of the test run (run it with -Dtest=StartApp).
 * It runs with org.apache.http taken whole from the class path, as on a device with the legacy Apache library.
 */
@RunWith(PromoCodeTest.ApacheRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.RealTabHost.class, StartApp.RealTabSpec.class})
public class StartApp {
    /** Robolectric's own TabHost shadow shows every tab at once; these empty ones let Android's code draw it. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        show(splash.get(), 1);
        ShadowActivity.PermissionsRequest ask = shadowOf(splash.get()).getLastRequestedPermission();
        if (ask != null) {
            System.out.println("permission prompt " + Arrays.toString(ask.requestedPermissions) + ": granted");
            shadowOf(app).grantPermissions(ask.requestedPermissions);
            int[] granted = new int[ask.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        }
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Activity current = splash.get();
        for (int step = 2; step < 8; step++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("service started: " + service.getComponent().getShortClassName());
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null) {
                System.out.println("the app asks Android for: " + next.getAction() + " " + next.getData());
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            show(current, step);
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", step + "-" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + step + ": " + activity.getClass().getSimpleName() + " -> " + png);
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  with a dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("    " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
