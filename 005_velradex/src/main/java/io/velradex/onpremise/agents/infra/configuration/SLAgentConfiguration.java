package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What every agent's configuration holds whatever else it carries: where the server is, the
 * token, the proxy and the build session. Service proxies and other configurations are built from
 * these values.
 */
public abstract class SLAgentConfiguration extends StringableConfiguration {

    public abstract String getToken();

    public abstract String getServer();

    public abstract String getProxy();

    public abstract String getBuildSessionId();

    /**
     * The values are read at the call; later changes to the configuration do not reach the object
     * returned.
     */
    public SLAgentConfigurationValues getValues() {
        return new SLAgentConfigurationValues(getToken(), getServer(), getProxy(), getBuildSessionId());
    }

    /**
     * Lombok's equals and hashCode cover all four fields, so two value sets compare by content.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SLAgentConfigurationValues {
        private String token;
        private String server;
        private String proxy;
        private String buildSessionId;
    }
}
