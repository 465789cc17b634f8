package com.draremex.other;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the taxi service's logo from the given address on a background thread and keeps it in
 * the app's files as brand_logo.png, where MenuActivity finds it. A failed fetch keeps the old
 * logo.
 */
public class Brand {

    public Brand(Context context, final String url) {
        final File logo = getLogoFile(context);
        new Thread(() -> {
            try {
                fetch(url, logo);
            } catch (IOException e) {
                Log.e("Brand", "logo not loaded: " + e.getMessage());
            }
        }).start();
    }

    /** The kept logo (it may not exist yet). */
    public static File getLogoFile(Context context) {
        return new File(context.getFilesDir(), "brand_logo.png");
    }

    private static void fetch(String url, File logo) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(logo)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
