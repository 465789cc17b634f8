/*
 * Checks that OkAsyncPost reports how a JSON POST ended through its callback. post() sets the JSON
 * and bearer-token headers, and a CompletableFuture carries the reply back to the test thread,
 * prefixed by which callback fired.
 */
package com.draremex.http.net;

import static org.junit.Assert.assertTrue;

import com.draremex.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** OkAsyncPost against the stand-in's HTTPS REST API: a 2xx reply reaches onSucess, anything else onFailure. */
@RunWith(RobolectricTestRunner.class)
public class OkAsyncPostTest {

    private static final String ROUTE = "https://localhost/taxi/api/v2/driver/route";
    private static final String POINTS = "{\"points\":[{\"lat\":50.4501,\"lng\":30.5234},{\"lat\":50.4405,\"lng\":30.489}]}";

    @BeforeClass
    public static void server() {
        // Runs once before any test, so the route endpoint is listening before post() is first
        // called.
        StubServer.start();
    }

    /** Posts and waits for the callback; returns "ok:" or "fail:" followed by what the callback got. */
    private static String post(String url, String token, String body) throws Exception {
        // Whichever callback runs completes this, possibly on another thread, so the test can
        // block until the request ends.
        CompletableFuture<String> result = new CompletableFuture<>();
        OkAsyncPost post = new OkAsyncPost(RuntimeEnvironment.getApplication(), url);
        post.addHeader("Content-Type", "application/json");
        post.addHeader("Authorization", "Bearer " + token);
        post.addBodyString(body);
        post.doRequest(new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(String reply) {
                result.complete("ok:" + reply);
            }

            @Override
            public void onFailure(String reply) {
                result.complete("fail:" + reply);
            }
        });
        // Throws after 15 seconds if neither callback fires, so a lost callback fails the test
        // instead of hanging it.
        return result.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void routeReplyBodyReachesOnSucess() throws Exception {
        String reply = post(ROUTE, "stub-token-101", POINTS);
        // Only the start is checked; the encoded route that follows it is not compared.
        assertTrue(reply, reply.startsWith("ok:{\"status\":true,\"response\":{\"route\":\""));
    }

    @Test
    public void errorStatusAndNoServerReachOnFailure() throws Exception {
        String refused = post(ROUTE, "wrong-token", POINTS);
        // A token the server rejects still gets a reply body, and that body, with its unauthorized
        // error, reaches onFailure.
        assertTrue(refused, refused.startsWith("fail:") && refused.contains("unauthorized"));

        // Nothing is expected to answer on port 9, so a failed connection must also end in
        // onFailure.
        String noServer = post("https://127.0.0.1:9/taxi/api/v2/driver/route", "stub-token-101", POINTS);
        assertTrue(noServer, noServer.startsWith("fail:"));
    }
}
