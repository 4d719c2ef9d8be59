/*
 * Turns method footprints into an APAFootprintsRequest and POSTs it to the server address joined
 * with /v1/apiurls, expecting no response body. The full request is written to a console logger
 * before sending, and each request carries the proxy's "AAS" tag.
 */
package io.velradex.onpremise.agents.apianalytics.footprints.proxy;

import io.velradex.onpremise.agents.apianalytics.footprints.APAMethodFootprint;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class APAFootprintsServiceProxy extends SLServiceProxy {

    public final static String APA_FOOTPRINTS_URL = "/v1/apiurls";

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger("Velradex Test Listener");

    public APAFootprintsServiceProxy(String token, String server, String proxyConfig)
    {
        super(token, server, proxyConfig);
    }

    public void sendFootprints(List<APAMethodFootprint> footprints, String buildSessionId) {
        APAFootprintsRequest request = prepareRequest(footprints, buildSessionId);
        CONSOLE_LOG.info("Sending {}", request);
        // The path is appended to getServer() as is, with no separator added.
        getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), getServer() + APA_FOOTPRINTS_URL, request, Void.class));
    }

    /**
     * One RouteData per footprint, in list order: path becomes urlPattern, verb becomes httpVerb,
     * and methodId becomes methodHash; an empty list yields a request with empty data.
     */
    protected APAFootprintsRequest prepareRequest(List<APAMethodFootprint> footprints, String buildSessionId) {
        List<APAFootprintsRequest.RouteData> data = new ArrayList<APAFootprintsRequest.RouteData>();
        for(APAMethodFootprint src : footprints) {
            data.add(new APAFootprintsRequest.RouteData(src.getRouteInfo().getPath(), src.getRouteInfo().getHttpVerb(), src.getMethodId()));
        }

        APAFootprintsRequest request = new APAFootprintsRequest(buildSessionId, data);
        return request;
    }

    @Override
    public String getTag() {
        return "AAS";
    }
}
