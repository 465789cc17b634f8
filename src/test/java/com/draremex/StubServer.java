package com.draremex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Starts the stand-in dispatch server (stubs/server/DispatchServer.java) once per test JVM, or reuses one that
 * already listens on 127.0.0.1:80 and :443, and reaches its dispatcher interface.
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
