package com.draremex.pojo.classes;

/**
 * Reply of the route endpoint (Gson): {"status":true,"response":{"route":"<encoded polyline>"}}.
 */
public class Route {

    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * The road between the points that were sent, as a Google encoded polyline.
     */
    public static class Response {
        private String route;

        public String getRoute() {
            return route;
        }
    }
}
