/*
 * Adds a startup banner to logback file output: the file header frames the agent version and agent
 * ID between two separator lines.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.PatternLayout;

import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;

public class CustomFilePatternLayout extends PatternLayout {

    final String LINE_SEPARATOR = "=========================================";

    @Override
    public String getFileHeader() {
        // Version and ID are read on each call; each %n is the platform line separator, and none
        // follows the closing separator line.
        return String.format("%s%n" +
                        "VELRADEX AGENT STARTED%n" +
                        "Agent Version: %s%n" +
                        "Agent ID: %s%n" +
                        "%s",
                LINE_SEPARATOR,
                DefaultEnvironmentInfo.getAgentVersion(),
                AgentId.getAgentId(),
                LINE_SEPARATOR);
    }

}
