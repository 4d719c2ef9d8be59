/*
 * Opens a build session on the server and returns its data. getBuildSessionData chains four steps
 * through Try. It builds a BuildSessionRequest from sl.* environment properties and wraps it in a
 * POST to the v3 build-sessions endpoint. It then sends the request with the retrying client and
 * unwraps the session data from the response. It throws BuildServiceProxyException when no usable
 * data came back.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionRequest;
import io.velradex.onpremise.agents.ftv.proxies.model.BuildSessionResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.util.UUID;

public class BuildServiceProxy extends FtvServiceProxy {
    private static final Logger LOG = LogFactory.getLogger(BuildServiceProxy.class);

    public BuildServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    public Try<BuildSessionData> getBuildSessionData() {
        return Try.of(this::prepareRequestData)
                .map(this::prepareRequest)
                .map(this::sendPostRequest)
                .map(this::extractResultData);
    }

    BuildSessionRequest prepareRequestData() {
        String buildName = agentEnv.getProperty("sl.buildName");
        // The build name doubles as the checksum. Without one a random UUID is used, so two runs
        // without a build name get different checksums.
        String checksum = (buildName != null) ? buildName : UUID.randomUUID().toString();
        BuildSessionData.AdditionalParams additionalParams = new BuildSessionData.AdditionalParams();
        // Package include and exclude filters are sent as additional params, not as top-level
        // request fields.
        additionalParams.setPackagesExcluded(agentEnv.getProperty("sl.excludes"));
        additionalParams.setPackagesIncluded(agentEnv.getProperty("sl.includes"));
        return new BuildSessionRequest(checksum,
                agentEnv.getProperty("sl.appName"),
                buildName,
                agentEnv.getProperty("sl.branchName"),
                agentEnv.getProperty("sl.labId"),
                additionalParams
        );
    }

    SLHttpRequest<BuildSessionResponse> prepareRequest(BuildSessionRequest requestData) {
        Assert.notNull(requestData, "cannot create a request url from a null request data: %s");
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v3", "agents", "build-sessions")
                .build();

        return new SLHttpRequest<>(getTag(), url, requestData, BuildSessionResponse.class);
    }

    /**
     * The request is logged at debug level before it goes to the retrying client.
     */
    SLHttpResult<BuildSessionResponse> sendPostRequest(SLHttpRequest<BuildSessionResponse> request) {
        Assert.notNull(request, "attempt to execute null request");
        LOG.debug(String.format("sending request for build-session data - %s", request));
        return getHttpClient().sendPostRetry(request);
    }

    /**
     * The result, its response object and that object's data must all be present. The check
     * short-circuits left to right, so no getter is called on a null.
     */
    BuildSessionData extractResultData(SLHttpResult<BuildSessionResponse> response) {
        if (response == null ||
                response.getResponseObject() == null ||
                response.getResponseObject().getData() == null) {
            LOG.error(String.format("failed to fetch build-session data - %s)", response));
            throw new BuildServiceProxyException("failed to fetch build-session data");
        }
        LOG.debug(String.format("build-session data received - %s", response));
        return response.getResponseObject().getData();
    }
}
