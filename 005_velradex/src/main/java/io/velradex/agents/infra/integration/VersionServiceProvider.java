package io.velradex.agents.infra.integration;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.version.VersionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * Gives the proxy that asks the server for a component's recommended version, for the server of
 * the token (or the plugin's server when set) and the plugin's proxy.
 */
public class VersionServiceProvider {

    /**
     * Builds a new handler on every call; nothing is cached between calls.
     */
    public VersionServiceProxy provideProxy(String token, VelraDexPluginInfo pluginInfo) {
        UpgradeConfiguration configuration = new UpgradeConfiguration();
        configuration.setToken(token);
        // A non-empty serverUrl wins; only otherwise is the token parsed, so then the token must
        // carry a server.
        configuration.setServer(StringUtils.isNotEmpty(pluginInfo.getServerUrl()) ? pluginInfo.getServerUrl() : TokenParser.parse(token).getServer());
        configuration.setProxy(pluginInfo.getProxy());
        return new VersionServiceProxyHandler(configuration);
    }
}
