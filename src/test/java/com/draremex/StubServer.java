package com.draremex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.draremex.data.Global_vars;

import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in dispatch server (stubs/server/DispatchServer.java) once per test JVM, or reuses one that
 * already listens on 127.0.0.1:80 and :443, reaches its dispatcher interface, and waits for what the app does.
 */
public final class StubServer {
    private static Process process;

    private StubServer() {
    }

    /** Idempotent; returns when both ports answer. The process ends with the JVM. */
    public static synchronized void start() {
        if (answers(80) && answers(443)) return;
        if (process == null || !process.isAlive()) {
            try {
                File log = new File("target", "stub-server.log");
                log.getParentFile().mkdirs();
                process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                        "stubs/server/DispatchServer.java").redirectErrorStream(true)
                        .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
            final Process started = process;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        }
        long end = System.currentTimeMillis() + 60000;
        while (!(answers(80) && answers(443))) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in server did not start (see target/stub-server.log)");
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts and resets the server, grants the location permissions and sets the login of its data file. */
    public static void prepare(Global_vars gv) {
        start();
        dispatch("reset");
        shadowOf((Application) gv).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        gv.setS_login("driver101");
        gv.setS_pass("secret101");
        gv.setS_key("1");
    }

    /** Runs the main looper until done holds (20 s at most). */
    public static void idleUntil(BooleanSupplier done, String what) {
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

    /** Waits until the server's state has the line. */
    public static void awaitState(String line) {
        idleUntil(() -> state().contains(line), line.trim());
    }

    /** Destroys a started ServiceAction and waits for its poll and taximeter threads to end. */
    public static void stop(ServiceController<?> service) {
        service.destroy();
        try {
            for (String name : new String[]{"get_http", "tracker_action"}) {
                Field field = service.get().getClass().getDeclaredField(name);
                field.setAccessible(true);
                Thread thread = (Thread) field.get(service.get());
                if (thread == null) continue;
                thread.join(10000);
                if (thread.isAlive()) fail(name + " did not end");
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What reached the server: key=value lines. */
    public static String state() {
        return dispatch("state");
    }

    /** GET http://127.0.0.1/dispatch/{pathAndQuery}; the reply text ("refused" when the dispatcher refuses). */
    public static String dispatch(String pathAndQuery) {
        try {
            return get(pathAndQuery);
        } catch (IOException e) {
            start(); // the server this JVM reused may have belonged to a JVM that has ended
            try {
                return get(pathAndQuery);
            } catch (IOException again) {
                throw new IllegalStateException(again);
            }
        }
    }

    private static String get(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/dispatch/" + pathAndQuery).openConnection();
        c.setConnectTimeout(4000);
        c.setReadTimeout(4000);
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
