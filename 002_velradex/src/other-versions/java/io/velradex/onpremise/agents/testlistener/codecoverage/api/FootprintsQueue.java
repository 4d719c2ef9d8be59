/*
 * Turns a test id and its per-app build footprints into an ExecutionFootprints item and puts it on
 * a named outgoing queue. enqueueFootprints splits the test id into execution id and test name
 * before wrapping. If the queue rejects the item, it is dropped and logged.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.utils.TestExecutionData;
import io.velradex.onpremise.agents.testlistener.utils.TestStateHelper;

import java.util.ArrayList;
import java.util.List;

public class FootprintsQueue extends OutgoingMessageQueue<ExecutionFootprints> {

    public FootprintsQueue() {
        super("FootprintsQueue");
    }
    private static Logger LOG = LogFactory.getLogger(FootprintsQueue.class);

    public void enqueueFootprints(String testId, ArrayList<BuildFootprints> appsAndFootprintsArray) {
        TestExecutionData stateTrackerData = TestStateHelper.splitTestIdToExecutionAndTestName(testId);
        ExecutionFootprints footprintItem = new ExecutionFootprints();
        footprintItem.setExecutionId(stateTrackerData.getExecutionId());
        footprintItem.setTestName(stateTrackerData.getTestName());
        footprintItem.setApps(appsAndFootprintsArray);
        // A false result means the item was not queued; it is not retried here.
        if (enqueueMessage(footprintItem)) {
            LOG.info("A footprint was put into the queue, queue size={}", getQueueSize());
        }
        else
            LOG.warn("Failed to put a footprint into the queue, a footprint will be dropped: {}", footprintItem);
    }

    /**
     * Hands the items back to the queue through requeueMessages.
     */
    public void requeueFootprints(List<ExecutionFootprints> item) {
        requeueMessages(item);
    }
}
