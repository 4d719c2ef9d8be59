/*
 * Unchecked exception carrying the combined message of all failed settings checks.
 */
package io.velradex.onpremise.agents.ftv.env;

public class AgentEnvironmentSettingsException extends RuntimeException {
    public AgentEnvironmentSettingsException(String message) {
        super(message);
    }
}
