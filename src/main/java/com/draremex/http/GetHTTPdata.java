package com.draremex.http;

import android.os.Handler;

import com.draremex.data.Global_vars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Polls the dispatch server: every gv.getHttp_timer() ms one GET of
 * http://<active address>/taxi/driver.php with the driver's login, password, key and position and
 * every pending request fragment (the head of each queue with its echo id). Each round posts one
 * message to the service handler whose obj is the reply text, or null when the request failed.
 */
public class GetHTTPdata extends Thread {

    /** Connect and read timeouts; a round must end well within the screens' 10 s watchdog. */
    static final int TIMEOUT_MS = 4000;

    private final Handler handler;
    private final Global_vars gv;
    private volatile boolean do_action = true;
    private long last_time_ask = 0;

    public GetHTTPdata(Handler handler, Global_vars gv) {
        this.handler = handler;
        this.gv = gv;
    }

    public void set_do_action(boolean do_action) {
        this.do_action = do_action;
    }

    @Override
    public void run() {
        while (do_action) {
            String reply;
            try {
                reply = request(buildUrl());
            } catch (IOException | RuntimeException e) {
                reply = null;
            }
            if (!do_action) {
                break;
            }
            handler.sendMessage(handler.obtainMessage(0, reply));
            try {
                Thread.sleep(Math.max(gv.getHttp_timer(), 100));
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** The poll URL of this round, built from the current address and fragments. */
    String buildUrl() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder("http://").append(gv.getS_ip_address_active())
                .append("/taxi/driver.php?login=").append(enc(gv.getS_login()))
                .append("&pass=").append(enc(gv.getS_pass()))
                .append("&key=").append(enc(gv.getS_key()))
                .append("&lat=").append(gv.getLatitude())
                .append("&lon=").append(gv.getLongitude());
        add(url, gv.getURL_login());
        add(url, gv.getURL_login_id());
        add(url, gv.getURL_get_account_info());
        add(url, gv.getURL_set_work_status());
        add(url, gv.getURL_sos());
        add(url, gv.getURL_message());
        add(url, gv.getURL_set_order_list()[0]);
        String take = gv.getURL_take_order_list()[0];
        if (take != null) {
            url.append(take).append("&take_order_id=").append(gv.getURL_take_order_id_list()[0]);
        }
        String left = gv.getURL_left_order()[0];
        if (left != null) {
            url.append(left).append("&left_order_id=").append(gv.getURL_left_order_id()[0]);
        }
        add(url, gv.getURL_set_auction()[0]);
        add(url, gv.getURL_set_phone_to_client());
        add(url, gv.getURL_set_car_line());
        add(url, gv.getURL_get_car_line_areas());
        add(url, gv.getURL_sector_info());
        // TimeSyncPeriod is in seconds.
        if (gv.isNeedTimeSync() && System.currentTimeMillis() - last_time_ask >= gv.getTimeSyncPeriod() * 1000) {
            last_time_ask = System.currentTimeMillis();
            url.append("&get_time=1");
        }
        return url.toString();
    }

    private static void add(StringBuilder url, String fragment) {
        if (fragment != null) {
            url.append(fragment);
        }
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String request(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
