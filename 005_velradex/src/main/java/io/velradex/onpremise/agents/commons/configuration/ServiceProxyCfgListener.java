/*
 * A service proxy built from a configuration's token, server and proxy. It keeps the configuration
 * and swaps it for each one that a change announces.
 */
package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;

/**
 * A service proxy that works from the agent's configuration and takes each new configuration as
 * it changes.
 */
public abstract class ServiceProxyCfgListener<T extends SLAgentConfiguration> extends SLServiceProxy implements ConfigurationListener<T> {

    private T configuration;

    public ServiceProxyCfgListener(T configuration) {
        this(configuration, false);
    }

    public ServiceProxyCfgListener(T configuration, boolean compressRequests) {
        // The connection values are read once here. onConfigurationChanged replaces only the field
        // below, not what was given to the superclass.
        super(configuration.getToken(), configuration.getServer(), configuration.getProxy(), compressRequests);
        this.configuration = configuration;
    }

    public T getConfiguration() {
        return configuration;
    }

    @Override
    public void onConfigurationChanged(T configuration) {
        this.configuration = configuration;
    }
}
