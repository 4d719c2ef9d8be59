/*
 * Outgoing queue of test execution footprints, named "FootprintsQueue" for its base class. Adding
 * an item logs a warning when the base refuses it, and requeuing hands the list back to the base
 * as it is.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public class FootprintsQueue extends OutgoingMessageQueue<TestExecutionFootprints> {

    public FootprintsQueue() {
        super("FootprintsQueue");
    }

    private static Logger       LOG               = LogFactory.getLogger(FootprintsQueue.class);

    public void enqueueFootprints(TestExecutionFootprints footprints) {
        // A false return means the item was not queued, so it is only logged and then lost.
        if (!enqueueMessage(footprints)) {
            LOG.warn("Failed to put a footprint into the queue, a footprint will be dropped: {}", footprints);
        }
    }

    public void requeueFootprints(List<TestExecutionFootprints> item) {
        requeueMessages(item);
    }

}
