/*
 * Variant of the proxy that makes no network calls: both public methods are overridden to return
 * new empty objects, so callers get non-null results without a server.
 */
package io.velradex.onpremise.agents.commons.proxies;

import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.services.JsonResponse;

public class NullBuildSessionIdProxy extends BuildSessionIdProxy {

    public NullBuildSessionIdProxy() {
        // The null collaborators are never reached, because both methods that would use them are
        // overridden.
        super(null, null, null);
    }

    @Override
    public JsonResponse<String> sendBuildSessionData(BuildSessionData buildSessionData, String token, String server, String proxy) {
        return new JsonResponse<String>();
    }

    @Override
    public  BuildSessionData getBuildSessionDataByBuildSessionId(String buildSessionId, String token, String server, String proxy) {
            return new BuildSessionData();
    }
}
