/*
 * Fetches this agent's remote configuration with a single HTTP GET. createGetConfigurationRequest
 * gathers the agent's type, version and id together with the app, branch, build, test stage and
 * lab id from the current ConfigurationData. toUrl turns those values into query parameters under
 * the v3/config path of the configured server. sendGetConfigurationRequest sends that URL through
 * the inherited HTTP client and returns the parsed ConfigurationResponse, or null on failure.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.configuration;

import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;
import io.velradex.onpremise.agents.testlistener.service.proxy.api.EnvironmentData;

public class ConfigurationServiceProxy extends AgentCoreServiceProxy {

    public ConfigurationServiceProxy(ConfigurationData configurationData) {
        super(configurationData, null, false);
    }

    /**
     * Callers cannot tell failures apart from the return value: a 404 and any other exception both
     * end in null. Only the non-404 case is reported to AgentLifeCycle, so a missing configuration
     * is treated as a normal outcome rather than an error.
     */
    public ConfigurationResponse sendGetConfigurationRequest() {
        ConfigurationRequest request = createGetConfigurationRequest();
        String url = toUrl(request);

        try {
            SLHttpResult<ConfigurationResponse> configurationResponse = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), url, ConfigurationResponse.class, true));
            return configurationResponse.getResponseObject();
        } catch (HttpExceptions.SLHttp404NotFoundException e){
            return null;
        } catch (Exception e){
           AgentLifeCycle.notifyException(ConfigurationServiceProxy.class, "Error on get configuration request", e);
        }

        return null;
    }

    private ConfigurationRequest createGetConfigurationRequest() {
        // A fresh EnvironmentData is built here only to read the agent type. Its other fields are
        // not used by this request.
        EnvironmentData environment = new EnvironmentData();

        ConfigurationRequest request = new ConfigurationRequest();
        request.setAgentType(environment.getAgentType());
        request.setAgentVersion(DefaultEnvironmentInfo.getAgentVersion());
        request.setAgentId(AgentId.getAgentId());
        // App, branch, build, stage and lab id are read from getConfigurationData() at call time,
        // so each request reflects whatever configuration the proxy holds at that moment.
        request.setAppName(getConfigurationData().getAppName());
        request.setBranchName(getConfigurationData().getBranchName());
        request.setBuildName(getConfigurationData().getBuildName());
        request.setTestStage(getConfigurationData().getTestStage());
        request.setLabId(getConfigurationData().getLabId());
        return request;
    }

    private String toUrl(ConfigurationRequest request) {
        // The resulting URL is the configured server with path v3/config and one query parameter
        // per request field, named by the constants in URL. For example, it has the form
        // server/v3/config?agentType=...&agentVersion=...&labId=....
        return new UrlBuilder().withHost(getConfigurationData().getServer())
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
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {

    }

    @Override
    public String getTag() {
        // The tag is passed into each SLHttpRequest this proxy sends.
        return "CS";
    }

    @lombok.experimental.UtilityClass
    public static final class URL {
        public static final String AGENT_TYPE = "agentType";
        public static final String AGENT_VERSION = "agentVersion";
        public static final String AGENT_ID = "agentId";
        public static final String APP = "appName";
        public static final String BRANCH = "branchName";
        public static final String BUILD = "buildName";
        public static final String TEST_STAGE = "testStage";
        public static final String LABID = "labId";
    }

}
