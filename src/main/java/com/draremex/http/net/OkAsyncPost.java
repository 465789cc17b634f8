/*
 * Used in three steps: construct with the target URL, collect the headers and the body, then call
 * doRequest. A URL that OkHttp rejects is reported through onFailure on the calling thread, before
 * anything is sent; otherwise the answer arrives later through the enqueued call.
 */
package com.draremex.http.net;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous POST of a string body with the given headers over OkHttp. The callback gets the
 * reply body on a 2xx status, and the body (or the error message) otherwise. It is called on
 * OkHttp's worker thread.
 */
public class OkAsyncPost {

    /**
     * One client is shared by every instance, so all posts use the same connection pool and the 10
     * s connect and 20 s read limits.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private String body = "";

    public OkAsyncPost(Context context, String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    /**
     * Each call replaces the previous body; without one, an empty string is posted.
     */
    public void addBodyString(String body) {
        this.body = body;
    }

    public void doRequest(final CustomCallback callback) {
        // The body's media type comes from the Content-Type header when one was added, else
        // application/json.
        String type = headers.get("Content-Type");
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .headers(headers.build())
                    .post(RequestBody.create(body, MediaType.parse(type == null ? "application/json" : type)))
                    .build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the reply body in every branch, which releases the
                // connection; the body text of a non-2xx reply goes to onFailure.
                try (ResponseBody reply = response.body()) {
                    String text = reply == null ? "" : reply.string();
                    if (response.isSuccessful()) {
                        callback.onSucess(text);
                    } else {
                        callback.onFailure(text);
                    }
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Result of doRequest.
     */
    public interface CustomCallback {
        void onSucess(String body);

        void onFailure(String body);
    }
}
