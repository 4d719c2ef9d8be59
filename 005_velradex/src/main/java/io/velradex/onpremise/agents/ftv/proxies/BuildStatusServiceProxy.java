/*
 * Asks the server for the submitted-scan status of the current build session. getBuildScanStatus
 * reads sl.buildSessionId once, then chains four steps through Try: URL building, a GET request
 * with no body, a retrying send, and extraction of the status data. A missing result, response
 * object or data raises BuildStatusServiceProxyException.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildStatusData;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildStatusResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class BuildStatusServiceProxy extends FtvServiceProxy {
    private static final Logger LOG = LogFactory.getLogger(BuildStatusServiceProxy.class);

    public BuildStatusServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    public Try<BuildStatusData> getBuildScanStatus() {
        // The id is read before the Try chain starts. The check for text happens inside
        // buildRequestUrl.
        String bsId = agentEnv.getProperty("sl.buildSessionId");
        return Try.of(() -> buildRequestUrl(bsId))
                .map(this::prepareRequest)
                .map(this::sendGetRequest)
                .map(this::extractResultData);
    }

    String buildRequestUrl(String bsId) {
        // An id without text is rejected before any URL is built, so no request goes to a path
        // with an empty session segment.
        Assert.hasText(bsId, "cannot create a request url from a non meaningful build-session-id: " + bsId);
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "buildmapping", "build-sessions", bsId, "submitted")
                .build();
    }

    SLHttpRequest<BuildStatusResponse> prepareRequest(String url) {
        Assert.hasText(url, "cannot create a request for url: " + url);
        // This constructor form carries no body, matching the GET sent below.
        return new SLHttpRequest<>(getTag(), url, BuildStatusResponse.class);
    }

    SLHttpResult<BuildStatusResponse> sendGetRequest(SLHttpRequest<BuildStatusResponse> request) {
        Assert.notNull(request, "attempt to execute null request");
        return getHttpClient().sendGetRetry(request);
    }

    /**
     * The result, its response object and that object's data must all be present. Otherwise the
     * failure is logged and an exception is thrown, so no null status data is returned.
     */
    BuildStatusData extractResultData(SLHttpResult<BuildStatusResponse> response) {
        if (response == null ||
                response.getResponseObject() == null ||
                response.getResponseObject().getData() == null) {
            LOG.error("failed to fetch scan-status - " + response);
            throw new BuildStatusServiceProxyException("failed to fetch build scan status");
        }
        LOG.debug("scan status received - " + response);
        return response.getResponseObject().getData();
    }
}
