/*
 * Front of footprints submission. Each request is first announced to internal event listeners as
 * an AddFootprintsRequestEvent, then added to the footprints buffer together with whether shutdown
 * has begun. shutDown sets that flag before asking the buffer for its final send.
 * updateConfiguration stores new settings in the shared ConfigurationData before telling the
 * buffer that it changed.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;
import lombok.Value;

/**
 * Submits the footprints requests of resolved executions: they go into the footprints buffer,
 * which sends them as packets when it is full, on its timer, and on shutdown.
 */
public class FootprintsSubmissionControllerV2 {

    private static final Logger LOGGER = LogFactory.getLogger(FootprintsSubmissionControllerV2.class);

    private final ConfigurationData configurationData;
    private final FootprintsBuffer footprintsBuffer;
    private final AgentInternalEventsNotifier agentInternalEventsNotifier;
    /**
     * Volatile so that a shutdown on one thread is seen by threads still adding requests. Nothing
     * resets it.
     */
    private volatile boolean shutDown;

    public FootprintsSubmissionControllerV2(ConfigurationData configurationData, FootprintsBuffer footprintsBuffer,
                                            AgentInternalEventsNotifier agentInternalEventsNotifier) {
        this.configurationData = configurationData;
        this.footprintsBuffer = footprintsBuffer;
        this.agentInternalEventsNotifier = agentInternalEventsNotifier;
    }

    /**
     * Only logs. addFootprintsRequest does not check whether start was called.
     */
    public void start() {
        LOGGER.info("started");
    }

    public void addFootprintsRequest(AddFootprintsRequest addFootprintsRequest) {
        // Listeners see the request before the buffer consumes its hits.
        agentInternalEventsNotifier.notifyListeners(new AddFootprintsRequestEvent(addFootprintsRequest));
        // Each request carries the shutdown flag, and a request added after shutDown carries true.
        footprintsBuffer.addFootprints(addFootprintsRequest, shutDown);
    }

    public void shutDown() {
        // The flag is set before the final send, so requests that arrive during that send already
        // carry true.
        shutDown = true;
        footprintsBuffer.sendFinalFootprints(true);
        LOGGER.info("shut down");
    }

    public void updateConfiguration(FootprintsSettings footprintsSettings) {
        // The buffer is told only after the settings are stored, so it can read the new values
        // from the ConfigurationData it shares.
        configurationData.setFootprintsSettings(footprintsSettings);
        footprintsBuffer.onConfigurationChanged(configurationData);
    }

    @Value
    public static class AddFootprintsRequestEvent implements AgentInternalEvent {
        AddFootprintsRequest addFootprintsRequest;
    }
}
