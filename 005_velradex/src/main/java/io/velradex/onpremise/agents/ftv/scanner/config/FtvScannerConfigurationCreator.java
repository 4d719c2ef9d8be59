/*
 * Builds an FtvScannerConfiguration from the agent environment given at construction; each create
 * call returns a new instance.
 */
package io.velradex.onpremise.agents.ftv.scanner.config;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.config.model.FtvScannerConfiguration;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FtvScannerConfigurationCreator {

    private final AgentEnvironment agentEnvironment;

    public FtvScannerConfiguration create() {
        return new FtvScannerConfiguration(agentEnvironment);
    }
}
