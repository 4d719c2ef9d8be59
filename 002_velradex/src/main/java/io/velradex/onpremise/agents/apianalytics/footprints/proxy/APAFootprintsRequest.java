/*
 * Request body for reporting discovered routes: a build session id, the creation time in epoch
 * milliseconds, and one RouteData per method holding its url pattern, HTTP verb and method id.
 */
package io.velradex.onpremise.agents.apianalytics.footprints.proxy;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
public class APAFootprintsRequest {

    @AllArgsConstructor
    @Data
    public static class RouteData {
        private String urlPattern; // Route url
        private String httpVerb;   // HTTP verb (GET etc.)
        private String methodHash; // Method id

        @Override
        public String toString() {
            return String.format("(urlPattern=%s, httpVerb=%s, methodHash=%s)", urlPattern, httpVerb, methodHash);
        }
    }

    private String buildSessionId;  // build session id
    private long localTime;         // time stamp when request is created
    private List<RouteData> data;

    public APAFootprintsRequest() {
        this.data = new ArrayList<RouteData>();
        // Stamped once at construction, so it reflects when the request was built, not when it is
        // sent.
        this.localTime = System.currentTimeMillis();
    }

    public APAFootprintsRequest(String buildSessionId, List<RouteData> data) {
        // Runs the no-arg constructor for localTime, then replaces its empty list with the
        // caller's list itself, so later changes to that list show in the request.
        this();
        this.buildSessionId = buildSessionId;
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format("APAFootprintsRequest (buildSessionId=%s, localTime=%s, data=%s)", buildSessionId, localTime, data);
    }
}
