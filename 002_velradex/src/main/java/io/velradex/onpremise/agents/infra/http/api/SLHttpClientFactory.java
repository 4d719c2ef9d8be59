/*
 * Chooses which SLHttpClient implementation to build for a token and proxy: the apache-backed
 * client or the custom one. The two selectors read different system properties and have opposite
 * defaults. createHttpClient uses the custom client unless sl.useApacheClient is set.
 * getDefaultHttpClient uses the apache client unless the custom-client property is set. Both pick
 * the apache client whenever the proxy is authorized.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.client.SLCustomHttpClient;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public final class SLHttpClientFactory {

    private static Logger LOG = LogFactory.getLogger(SLHttpClientFactory.class);

    public static SLHttpClient createHttpClient(String token, ProxyInfo proxyInfo, String scope) {
        boolean useApacheClient = SystemPropertiesHelper.getBoolProperty("sl.useApacheClient");
        // An authorized proxy selects the apache client even when the property is off.
        if (useApacheClient || (proxyInfo != null && proxyInfo.isAuthorized())) {
            LOG.info("Creating apache http client");
            return new SLApacheHttpClient(token, proxyInfo);
        }

        return new SLCustomHttpClient(token, proxyInfo);
    }

    /**
     * The apache client, unless sl.useCustomClient asks for the custom (HttpURLConnection) one; an
     * authorized proxy always takes the apache client.
     */
    public static SLHttpClient getDefaultHttpClient(String token, ProxyInfo proxyInfo) {
        boolean useCustomClient = SystemPropertiesHelper.getBoolProperty(SLProperties.Http.USE_CUSTOM_CLIENT);
        // A null proxy counts as unauthorized, so the custom client is returned when the property
        // asks for it.
        if (useCustomClient && (proxyInfo == null || !proxyInfo.isAuthorized())) {
            return new SLCustomHttpClient(token, proxyInfo);
        }
        return getSLApacheHttpClient(token, proxyInfo);
    }

    /**
     * Builds the apache client without reading any property; getDefaultHttpClient falls through to
     * it.
     */
    public static SLHttpClient getSLApacheHttpClient(String token, ProxyInfo proxyInfo) {
        LOG.info("Creating apache http client");
        return new SLApacheHttpClient(token, proxyInfo);
    }
}
