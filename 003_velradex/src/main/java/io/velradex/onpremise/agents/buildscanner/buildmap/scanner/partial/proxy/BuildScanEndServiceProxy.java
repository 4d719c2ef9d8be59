/*
 * Posts the end-of-scan status for a build session, and for its module when one is named, then
 * returns the server's response body. sendScanEndStatus builds the URL, wraps success, message and
 * duration with the agent id and part count into a request body, posts it with retry and extracts
 * the response. Session id and module name come from the scan arguments in the constructor and are
 * the same for every call.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy;

import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.exception.BuildScanServiceProxyException;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.BuildEndRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.ScanStatus;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.utils.Preconditions;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

public class BuildScanEndServiceProxy extends SLServiceProxy {

    private static final Logger LOG = LogFactory.getLogger(BuildScanEndServiceProxy.class);

    private static final String BUILD_SESSIONS = "build-sessions";
    private static final String MODULES = "modules";
    private static final String BUILDEND = "buildend";


    private final String buildSessionId;
    private final String labId;
    private final String moduleName;

    public BuildScanEndServiceProxy(String token, String server, String proxyConfig, ScanModeArguments scanModeArguments) {
        super(token, server, proxyConfig);
        this.buildSessionId = scanModeArguments.getBuildSessionId();
        this.labId = null;
        this.moduleName = scanModeArguments.getModuleName();
    }

    @Override
    public String getTag() {
        return this.getClass().getName();
    }

    /**
     * partNum and duration travel in the request body; the URL depends only on the session and
     * module.
     */
    public Try<String> sendScanEndStatus(boolean success, int partNum, long duration, String message) {
        return Try.of(this::buildRequestUrl)
                .map(url -> prepareRequest(url, success, partNum, duration, message))
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    private String buildRequestUrl() {
        UrlBuilder urlBuilder = new UrlBuilder().withHost(this.getServer());
        // With session s1 and module core the path segments are
        // v5/agents/build-sessions/s1/modules/core/buildend; an empty or missing module drops the
        // modules segments.
        if (StringUtils.isNotEmpty(moduleName)) {
            urlBuilder.withPath("v5", "agents", BUILD_SESSIONS, buildSessionId, MODULES, moduleName, BUILDEND);
        } else {
            urlBuilder.withPath("v5", "agents", BUILD_SESSIONS, buildSessionId, BUILDEND);
        }
        return urlBuilder.build();
    }

    private SLHttpRequest<String> prepareRequest(String url, boolean success, int partNum, long duration, String message) {
        Preconditions.checkHasText(url, "cannot prepare an http request for empty url");
        // A null, empty or blank-only message stops the request before anything is posted.
        Preconditions.checkHasText(message, "build-scan end must include a meaningful message");
        ScanStatus scanStatus = new ScanStatus(success, message, duration);
        // The agent id is read at send time and carried in the body, unlike the data proxy, which
        // sends it as a query parameter.
        BuildEndRequest buildEndRequest = new BuildEndRequest(AgentId.getAgentId(), partNum, labId, scanStatus);
        return new SLHttpRequest<>(this.getTag(), url, buildEndRequest, String.class);
    }

    private SLHttpResult<String> sendPostRequest(SLHttpRequest<String> request) {
        Preconditions.checkNotNull(request, "attempt to execute null request");
        LOG.debug("posting end-of-build-scan" + request);

        return getHttpClient().sendPostRetry(request);
    }

    private String extractResultData(SLHttpResult<String> response) {
        // A null result is logged and turned into a BuildScanServiceProxyException; a non-null
        // result returns its response object even when that object is null.
        if (response != null)
            return response.getResponseObject();

        LOG.error(("failed to post end-of-build-scan"));
        throw new BuildScanServiceProxyException("failed to post end-of-build-scan");
    }
}
