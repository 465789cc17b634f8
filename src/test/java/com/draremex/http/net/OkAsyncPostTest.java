package com.draremex.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draremex.StubServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.draremex.pojo.classes.Route;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** OkAsyncPost against the stand-in's HTTPS REST API: a 2xx reply reaches onSucess, anything else onFailure. */
@RunWith(RobolectricTestRunner.class)
public class OkAsyncPostTest {

    private static final String ROUTE = "https://localhost/taxi/api/v2/driver/route";
    private static final String POINTS = "{\"points\":[{\"lat\":50.4501,\"lng\":30.5234},{\"lat\":50.4405,\"lng\":30.489}]}";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Posts and waits for the callback; returns "ok:" or "fail:" followed by what the callback got. */
    private static String post(String url, String token, String body) throws Exception {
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
        return result.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void routeReplyReachesOnSucessAndDecodesToThePointsSent() throws Exception {
        String reply = post(ROUTE, "stub-token-101", POINTS);
        assertTrue(reply, reply.startsWith("ok:"));
        Route route = new Gson().fromJson(reply.substring(3), Route.class);
        List<LatLng> path = PolyUtil.decode(route.getResponse().getRoute());
        assertEquals(2, path.size());
        assertEquals(50.4405, path.get(1).latitude, 1e-5);
        assertEquals(30.489, path.get(1).longitude, 1e-5);
    }

    @Test
    public void errorStatusAndNoServerReachOnFailure() throws Exception {
        String refused = post(ROUTE, "wrong-token", POINTS);
        assertTrue(refused, refused.startsWith("fail:") && refused.contains("unauthorized"));

        String bad = post(ROUTE, "stub-token-101", "{\"points\":[]}");
        assertTrue(bad, bad.startsWith("fail:") && bad.contains("\"status\":false"));

        String noServer = post("https://127.0.0.1:9/taxi/api/v2/driver/route", "stub-token-101", POINTS);
        assertTrue(noServer, noServer.startsWith("fail:"));
    }
}
