/*
 * Abstract base for service proxies that keeps a token, server address, proxy configuration string
 * and compression flag. It builds one HTTP client on first use from the token, the parsed proxy
 * settings and the tag each subclass returns from getTag.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public abstract class SLServiceProxy {
    private String token;
    private String proxyConfig;
    private String server;
    private boolean compressRequests;
    private SLHttpClient httpClient;

    public SLServiceProxy(String token, String server, String proxyConfig) {
        this(token, server, proxyConfig, false);
    }

    public SLServiceProxy(String token, String server, String proxyConfig, boolean compressRequests) {
        this.token = token;
        this.server = server;
        this.proxyConfig = proxyConfig;
        this.compressRequests = compressRequests;
    }

    /**
     * Creates the client lazily on the first call and reuses it afterwards. The compression flag
     * is applied only at creation, so changing it later through the setter does not affect a
     * client that already exists.
     */
    public SLHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = SLHttpClientFactory.createHttpClient(token, getProxyInfo(), getTag());
            httpClient.setCompressRequests(compressRequests);
        }

        return httpClient;
    }

    protected ProxyInfo getProxyInfo() {
        return new ProxyInfo(proxyConfig);
    }

    protected void showErrorOnCosole(String errorMsg, Exception exception) {
        ConsoleLogger consoleLog = LogFactory.createConsoleLogger();
        consoleLog.error(errorMsg, exception);
    }

    public abstract String getTag();

}
