/*
 * Provides the HTTP client for the configuration service. createGetConfigurationRequest fills a
 * ConfigurationRequest from the agent configuration and the environment, and toUrl turns it into a
 * GET URL on getServer() with path v3/config. sendGetConfigurationRequest sends that URL and
 * returns the parsed ConfigurationResponse. It returns null both for a 404 and for any other
 * exception, and only the latter is reported to AgentLifeCycle, so callers must treat null as
 * nothing to apply.
 */
package io.velradex.onpremise.agents.commons.configuration.service.proxy;

import io.velradex.onpremise.agents.commons.configuration.SLRemoteConfiguration;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import lombok.experimental.UtilityClass;

/**
 * Class that provides an http interface for the ConfigurationProvider service
 *
 * @param <T>
 */
public class ConfigurationServiceProxy<T extends SLAgentConfiguration & SLRemoteConfiguration> extends ServiceProxyCfgListener<T> {

	/**
	 * VERSION and CONFIG are the two path segments, giving the path v3/config.
	 */
	public static final String VERSION = "v3";
	public static final String CONFIG  = "config";
	
	@UtilityClass
	public static final class URL {

		/**
		 * These are the query parameter names that toUrl attaches, each paired with the matching
		 * ConfigurationRequest field.
		 */
		public static final String AGENT_TYPE = "agentType";
		public static final String AGENT_VERSION = "agentVersion";
		public static final String AGENT_ID = "agentId";
		public static final String APP = "appName";
		public static final String BRANCH = "branchName";
		public static final String BUILD = "buildName";
		public static final String TEST_STAGE = "testStage";
		public static final String LABID = "labId";
	}

	
	public ConfigurationServiceProxy(T configuration) {
		super(configuration, false);
	}

	/**
	 * Perform a Get Configuration request to the ConfigurationProvider.
	 * @return ConfigurationResponse
	 */
	public ConfigurationResponse sendGetConfigurationRequest() {

		ConfigurationRequest request = createGetConfigurationRequest();
		String url = toUrl(request);
		try {
		
			SLHttpResult<ConfigurationResponse> configurationResponse = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), url, ConfigurationResponse.class, true));
			return configurationResponse.getResponseObject();
		}catch (HttpExceptions.SLHttp404NotFoundException e) {
			//A 404 is not reported as an error, there is just no remote configuration
			return null;
		}
		catch(Exception e) {
			// Every other failure is reported and turned into null instead of being rethrown, so a
			// caller that polls just skips this round.
			AgentLifeCycle.notifyException(ConfigurationServiceProxy.class, "Error on get configuration request", e);
			return null;
		}
		
	}

	/**
	 * The agent version and agent id come from static environment lookups, and the remaining
	 * fields come from the proxy's configuration.
	 */
	private ConfigurationRequest createGetConfigurationRequest() {
		ConfigurationRequest request = new ConfigurationRequest();
		request.setAgentType(getConfiguration().getAgentType());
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

		// The query parameters are added in a fixed order: agentType, agentVersion, agentId,
		// appName, branchName, buildName, testStage and labId. The request's customerId and token
		// fields are not placed in the URL.
		return new UrlBuilder()
		.withHost(getServer())
		.withPath(VERSION, CONFIG)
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
	public String getTag() {
		// This tag is passed with every request that sendGetConfigurationRequest builds.
		return "CS";
	}

	@Override
	public void onConfigurationChanged(T configuration) {
	}

}
