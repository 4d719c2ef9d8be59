package io.velradex.onpremise.agents.commons.lifecycle.events;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;

/**
 * The agent configuration a command line run stands on: the token, server and proxy it was given,
 * with no build session of its own.
 */
public class SurrogateConfiguration extends SLAgentConfiguration {
    private final String token;
    private final String server;
    private final String proxy;

    public SurrogateConfiguration(String token, String server, String proxy) {
        this.token = token;
        this.server = server;
        this.proxy = proxy;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public String getProxy() {
        return proxy;
    }

    @Override
    public String getBuildSessionId() {
        // A command line run has no build session, so this is always null.
        return null;
    }

    @Override
    public PropConvertList createPropConverters() {
        // Only server and proxy are listed, so the token never appears in the map of a
        // config-changed event built from this configuration.
        PropConvertList converters = new PropConvertList();
        converters.putSimpleProperty("server", server);
        converters.putSimpleProperty("proxy", proxy);
        return converters;
    }
}
