/*
 * Holds the connection settings shared by service clients (token, server, proxy configuration and
 * compression flag) and builds one HTTP client from them on first use. A proxy-server host
 * returned by ProxyServerUrl.get() overrides the given server and clears the token. Subclasses
 * supply getTag for log lines and reach the client through getHttpClient. They report failures
 * with logError, which writes to both the regular log and the console.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import io.velradex.dependencies.org.slf4j.Logger;

@ToString
@EqualsAndHashCode
public abstract class SLServiceProxy {

	private static Logger LOG = LogFactory.getLogger(SLServiceProxy.class);

	@Getter @Setter	private String token;
	@Getter @Setter	private String proxyConfig;
	@Getter @Setter private String server;
	@Getter @Setter private boolean compressRequests;

	@Setter	private SLHttpClient httpClient;

	public SLServiceProxy(SLAgentConfiguration cfg){
		this(cfg.getToken(), cfg.getServer(), cfg.getProxy());
	}

	public SLServiceProxy(String token, String server, String proxyConfig) {
		this(token, server, proxyConfig, false);
	}

	/**
	 * When a proxy-server host is set, the server argument is replaced and the token is dropped,
	 * so the client factory later receives a null token.
	 */
	public SLServiceProxy(String token, String server, String proxyConfig, boolean compressRequests) {

		String proxyServerHost = ProxyServerUrl.get();
		if (StringUtils.isNotEmpty(proxyServerHost)) {
			LOG.info("[{}] : using proxy-server {} ", getTag(), proxyServerHost);
			this.server = proxyServerHost;
			this.token = null;
		} else {
			this.server = server;
			this.token = token;
		}

		this.proxyConfig = proxyConfig;
		this.compressRequests = compressRequests;
	}

	public abstract String getTag();

	/**
	 * The client is built on the first call from the token, proxy and compression values held at
	 * that moment. Later changes through the setters don't reach an existing client unless
	 * setHttpClient replaces it.
	 */
	protected SLHttpClient getHttpClient(){
		if (httpClient == null) {
			httpClient = SLHttpClientFactory.getDefaultHttpClient(token, getProxyInfo());
			httpClient.setCompressRequests(compressRequests);
		}
		return httpClient;
	}

	protected ProxyInfo getProxyInfo(){
		return new ProxyInfo(proxyConfig);
	}

	protected void logError(String errorMsg, Exception exception){
		String logMsg = errorMsg +", error:" + exception.toString();
		LOG.error(logMsg);

		logConsoleError(logMsg);
	}

	protected void logConsoleError(String errorMsg){
		ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
		consoleLog.error(errorMsg);
	}
}
