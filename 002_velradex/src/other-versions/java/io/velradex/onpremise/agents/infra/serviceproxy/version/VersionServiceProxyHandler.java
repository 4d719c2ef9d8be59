/*
 * Talks to the version service through the base proxy's HTTP client, which the constructor sets up
 * with the token, server and proxy from the upgrade configuration. The same configuration supplies
 * the host and query values for the recommended-version lookup. Agent downloads use whatever URL
 * the caller passes.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;

import java.net.MalformedURLException;

public class VersionServiceProxyHandler extends SLServiceProxy implements VersionServiceProxy {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	private static final String VERSION = "v2";
	private static final String AGENTS = "agents";
	private static final String RECOMMENDED = "recommended";
	private UpgradeConfiguration upgradeConfiguration;

	public VersionServiceProxyHandler(UpgradeConfiguration upgradeConfiguration) {
		super(upgradeConfiguration.getToken(), upgradeConfiguration.getServer(), upgradeConfiguration.getProxy());
		this.upgradeConfiguration = upgradeConfiguration;
	}

		/**
		 * Sends a GET to the built URL and returns the response deserialized as a version response
		 * object.
		 */
		@Override public GetVersionResponse getRecommendedVersion(String componentName) throws Exception {

			String serverUrl = createUrlToGetRecommendedVersion(componentName);
			SLHttpResult<GetVersionResponse> upgradeResponse = getHttpClient().sendGetRequest(serverUrl,
					GetVersionResponse.class);
			return upgradeResponse.getResponseObject();
		}

		/**
		 * Builds a URL of the form server/v2/agents/{componentName}/recommended with customerId,
		 * appName, branch and envName query parameters, all taken from the upgrade configuration.
		 */
		private String createUrlToGetRecommendedVersion(String componentName) throws MalformedURLException {
			UrlBuilder urlBuilder = new UrlBuilder();
			return urlBuilder.withHost(upgradeConfiguration.getServer())
					.withPath(VERSION,AGENTS, componentName, RECOMMENDED)
					.withQueryParam("customerId", upgradeConfiguration.getCustomerId())
					.withQueryParam("appName", upgradeConfiguration.getAppName())
					.withQueryParam("branch", upgradeConfiguration.getBranchName())
					.withQueryParam("envName", upgradeConfiguration.getEnvironmentName()).toString();
		}

	/**
	 * Treats the first argument as the download URL; on a non-OK status the status message is
	 * logged to the console and false is returned.
	 */
	@Override
	public boolean downloadAgent(String urlToAgent, String destFile) {
		SLHttpResult.SLHttpResultVoid slResult = getHttpClient().downloadFileRequest(urlToAgent, destFile);
		if(!slResult.isStatusCodeOk()) {
			CONSOLE_LOG.info(slResult.getStatusMessage());
		}
		return slResult.isStatusCodeOk();
	}

	@Override
	public String getTag() {
		return "RVS";
	}
}
