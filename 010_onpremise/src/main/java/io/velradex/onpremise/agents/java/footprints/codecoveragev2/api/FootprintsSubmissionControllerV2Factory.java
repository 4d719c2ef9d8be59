/*
 * Static factory, never instantiated, that wires a submission controller to a new FootprintsBuffer
 * built from the ConfigurationData it is given.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

public final class FootprintsSubmissionControllerV2Factory {

    public static FootprintsSubmissionControllerV2 createFootprintSubmissionControllerV2(
            ConfigurationData configurationData, AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Controller and buffer share one ConfigurationData, which updateConfiguration relies on
        // when it stores settings and then notifies the buffer.
        return new FootprintsSubmissionControllerV2(configurationData, new FootprintsBuffer(configurationData),
                agentInternalEventsNotifier);
    }

    private FootprintsSubmissionControllerV2Factory() {
    }
}
