/*
 * Fetches the agent's remote configuration with one HTTP GET to the server's v3/config endpoint.
 * sendGetConfigurationRequest builds a ConfigurationRequest from the agent's identity and the
 * current configuration, turns it into query parameters through UrlBuilder, and returns the parsed
 * response. A 404 or any other failure yields null, and only the non-404 failures are reported to
 * AgentLifeCycle. The configuration-change hook is overridden to do nothing.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;
import lombok.experimental.UtilityClass;

public class ConfigurationServiceProxy extends ServiceProxyCfgListener<TestListenerConfiguration> {

    /**
     * Query parameter names used by toUrl, one for each ConfigurationRequest field it sends.
     */
    @UtilityClass
    public static final class URL {
        public static final String AGENT_TYPE = "agentType";
        public static final String AGENT_VERSION = "agentVersion";
        public static final String AGENT_ID = "agentId";
        public static final String APP = "appName";
        public static final String BRANCH = "branchName";
        public static final String BUILD = "buildName";
        public static final String TEST_STAGE= "testStage";
        public static final String LABID = "labId";
    }

    public ConfigurationServiceProxy(TestListenerConfiguration configuration) {
        super(configuration, false);
    }

    /**
     * Callers get null both for a 404 and for any other failure, so the result alone cannot tell
     * the two apart.
     */
    public ConfigurationResponse sendGetConfigurationRequest() {
        ConfigurationRequest request = createGetConfigurationRequest();
        String url = toUrl(request);
        try {
            SLHttpResult<ConfigurationResponse> configurationResponse =
                    getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), url, ConfigurationResponse.class, true));
            return configurationResponse.getResponseObject();
        } catch (HttpExceptions.SLHttp404NotFoundException e) {
            return null;
        } catch (Exception e) {
            AgentLifeCycle.notifyException(ConfigurationServiceProxy.class, "Error on get configuration request", e);
            return null;
        }
    }

    private ConfigurationRequest createGetConfigurationRequest() {
        // A fresh EnvironmentData is created here only to read its agent type.
        EnvironmentData environment = new EnvironmentData();
        ConfigurationRequest request = new ConfigurationRequest();
        request.setAgentType(environment.getAgentType());
        request.setAgentVersion(DefaultEnvironmentInfo.getAgentVersion());
        request.setAgentId(AgentId.getAgentId());
        request.setAppName(getConfiguration().getAppName());
        request.setBranchName(getConfiguration().getBranchName());
        request.setBuildName(getConfiguration().getBuildName());
        request.setTestStage(getConfiguration().getTestStage());
        request.setLabId(getConfiguration().getLabId());
        return request;
    }

    private String toUrl(ConfigurationRequest request) {
        // Parameters are added in this order; with host S, app A and branch B the URL starts
        // S/v3/config with appName=A and branchName=B among its query parameters.
        String url = new UrlBuilder()
                .withHost(getServer())
                .withPath("v3", "config")
                .withQueryParam(URL.AGENT_TYPE, request.getAgentType())
                .withQueryParam(URL.AGENT_VERSION, request.getAgentVersion())
                .withQueryParam(URL.AGENT_ID, request.getAgentId())
                .withQueryParam(URL.APP, request.getAppName())
                .withQueryParam(URL.BRANCH, request.getBranchName())
                .withQueryParam(URL.BUILD, request.getBuildName())
                .withQueryParam(URL.TEST_STAGE, request.getTestStage())
                .withQueryParam(URL.LABID, request.getLabId())

                .build();
        return url;
    }

    @Override
    public String getTag() {
        // Passed with the request as this proxy's tag.
        return "CS";
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        // Do nothing.
    }
}
