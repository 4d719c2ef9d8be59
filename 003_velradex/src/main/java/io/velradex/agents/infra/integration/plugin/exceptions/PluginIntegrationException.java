/*
 * Plugin-integration failure that carries only a message and passes it unchanged to
 * IntegrationException.
 */
package io.velradex.agents.infra.integration.plugin.exceptions;

import io.velradex.agents.infra.integration.exceptions.IntegrationException;

public class PluginIntegrationException extends IntegrationException {
    public PluginIntegrationException(String message) {
        super(message);
    }
}
