package io.velradex.onpremise.agents.commons.configuration;

/**
 * Told of each configuration change, with its own copy of the new configuration.
 */
public interface ConfigurationListener<T> {

    /**
     * Called after each change; the listener may keep the argument as its own.
     */
    void onConfigurationChanged(T configuration);
}
