/*
 * Tells the server that scanning of a build session has ended, with its outcome. sendScanEndStatus
 * builds the buildend URL for sl.buildSessionId and wraps a BuildEndRequest in a POST. The request
 * carries the agent id, the part number, sl.labId, and a ScanStatus made of the success flag,
 * message and duration. It then sends the request with the retrying client and returns the
 * response body as a string.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.BuildEndRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model.ScanStatus;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ScanEndServiceProxy extends FtvServiceProxy {
    private static final Logger LOG = LogFactory.getLogger(ScanEndServiceProxy.class);

    public ScanEndServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    /**
     * The success flag, message and duration are used only by the ScanStatus in prepareRequest.
     * partNum goes into the request body, not into the URL.
     */
    public Try<String> sendScanEndStatus(boolean success, int partNum, long duration, String message) {
        return Try.of(this::buildRequestUrl)
                .map(url -> prepareRequest(url, success, partNum, duration, message))
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    String buildRequestUrl() {
        // The session id is placed between "build-sessions" and "buildend" without any check here.
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v5", "agents", "build-sessions", agentEnv.getProperty("sl.buildSessionId"), "buildend")
                .build();
    }

    SLHttpRequest<String> prepareRequest(String url, boolean success, int partNum, long duration, String message) {
        Assert.hasText(url, "cannot prepare an http request from url : " + url);
        // The message must have text, so an empty or blank end message fails before anything is
        // sent.
        Assert.hasText(message, "build-scan end must include a meaningful message" + message);
        ScanStatus scanStatus = new ScanStatus(success, message, duration);
        BuildEndRequest  buildEndRequest = new BuildEndRequest(AgentId.getAgentId(), partNum, agentEnv.getProperty("sl.labId"), scanStatus);
        return new SLHttpRequest<>(getTag(), url, buildEndRequest, String.class);
    }

    /**
     * Logged at debug level before the retrying client sends it.
     */
    SLHttpResult<String> sendPostRequest(SLHttpRequest<String> request) {
        Assert.notNull(request, "attempt to execute null request");
        LOG.debug("posting end-of-build-scan" + request);
        return getHttpClient().sendPostRetry(request);
    }

    /**
     * Only a null result is treated as failure here. Otherwise the body is returned as it is,
     * without checking the status code.
     */
    String extractResultData(SLHttpResult<String> response) {
        if (response == null) {
            LOG.error("failed to post end-of-build-scan");
            throw new ScanEndServiceProxyException("failed to post end-of-build-scan");
        }
        LOG.debug("end-of-build-scan posted successfully");
        return response.getResponseObject();
    }
}
