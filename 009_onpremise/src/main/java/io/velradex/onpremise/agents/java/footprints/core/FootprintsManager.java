/*
 * Collects code-coverage footprints per test and decides which of them reach the sender. Hits are
 * drained from the coverage manager into the main queue when the test identifier changes, on a
 * watchdog tick, or at shutdown, each batch tagged with its test identifier and collection
 * interval. When the sender asks for data, prepareFootprints empties that queue and keeps items by
 * state: active execution (reported by the execution tracker), colored test identifiers, or init
 * footprints held in a temporary queue. start must run before collection so that the listeners,
 * the queue-full hook and the preprocessor are all wired up.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.v5.FootprintsSendPreprocessor;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public class FootprintsManager<T extends ConfigurationData> implements FootprintsControllerApi<T>, TestIdListener, ActiveExecutionListener, FootprintsSendPreprocessor {
    private static Logger LOG = LogFactory.getLogger(FootprintsManager.class);

    private static final String ENQUEUE_FOOTPRINTS = "enqueuing footprints - ";


    @Getter private final FootprintsQueue footprintsQueue;
    @Getter private final FootprintsQueueSender footprintsQueueSender;
    @Getter private final Watchdog sendCurrentFootprintsWatchdog;

    @Getter private final TestIdTracker testIdTracker;
    @Getter private final ActiveExecutionTracker activeExecutionTracker;
    @Getter private final CodeCoverageManager codeCoverageManager;


    /**
     * Holds init footprints set aside while there is no active execution; they are merged back
     * into the outgoing list once an execution appears.
     */
    @Getter private FootprintsQueue temporaryQueue;


    @Getter private boolean sendFootprintsByTimer = true;

    /**
     * Null until the execution tracker first reports, so the callbacks below treat null as
     * differing from both true and false.
     */
    @Getter private Boolean activeExecution;
    @Getter private ExecutionData executionData;
    /**
     * Cleared by the first send during an active execution; after that, init footprints are
     * neither parked nor dropped with a log message.
     */
    @Getter private boolean isInitFootprints = true;
    /**
     * Shared interval that is ended before each drain of hits and restarted afterwards, so each
     * enqueued batch covers the time since the previous drain.
     */
    @Getter private Interval ftpsCollectionInterval = new Interval();

    // triggered when the footprints queue is full
    @Getter private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {
        public void execute(Integer dummy) {
            // execute sending of footprints
            footprintsQueueSender.execute();
        }
    };

    @Getter private Procedure sendCurrentTestPartialFootprints= new Procedure () {
        public void execute() {
            // send current running test footprints
            LOG.debug("sendCurrentTestPartialFootprints");
            // A null identifier makes enqueueFootprints fall back to the test that is currently
            // running.
            enqueueFootprints(null);
        }
    };

    private T configurationData;

    public FootprintsManager(FootprintsQueue footprintsQueue,
                             FootprintsQueue temporaryQueue,
                             FootprintsQueueSender footprintsQueueSender,
                             Watchdog sendCurrentFootprintsWatchdog,
                             TestIdTracker testIdTracker,
                             CodeCoverageManager codeCoverageManager,
                             T configurationData) {

        this.footprintsQueue = footprintsQueue;
        this.temporaryQueue = temporaryQueue;
        this.footprintsQueueSender = footprintsQueueSender;
        this.sendCurrentFootprintsWatchdog = sendCurrentFootprintsWatchdog;
        this.testIdTracker = testIdTracker;
        this.codeCoverageManager = codeCoverageManager;
        this.configurationData = configurationData;
        this.sendFootprintsByTimer = configurationData.isSendFootprintsByTimer();
        // The tracker gets this instance as its listener, so onExecutionFound and
        // onExecutionNotFound are called from it.
        this.activeExecutionTracker = new ActiveExecutionTracker(configurationData, this);
    }



    public void start() {
        // When the agent runs under a plugin the tracker is not started, so activeExecution stays
        // null and only colored footprints can be sent.
        if(!configurationData.isExecutedByPlugin()) {
            activeExecutionTracker.start();
        }

        if (sendFootprintsByTimer) {
            sendCurrentFootprintsWatchdog.addOnDoWorkHandler(sendCurrentTestPartialFootprints);
            sendCurrentFootprintsWatchdog.start();
        } else {
            LOG.info("Partial footprints sending (by timer) is disabled; thread '{}' was not activated", "current-fp");
        }
        testIdTracker.addTestIdListener(this);
        footprintsQueue.addOnQueueFull(onQueueIsFull);

        // The preprocessor is set before the sender starts, because sendData logs an error and
        // sends nothing while it is null.
        footprintsQueueSender.setFootprintsSendPreprocessor(this);
        footprintsQueueSender.start();
    }

    public void shutDown()
    {
        try
        {
            LOG.info("FootprintsManager.shutdown - Trigger shutdown sequence.");
            if (sendFootprintsByTimer)
            {
                // The timer is stopped first so that a last tick cannot drain hits at the same
                // time as the final enqueue below.
                sendCurrentFootprintsWatchdog.stop();
            }

            // The current test's remaining hits are enqueued before the sender shuts down, so the
            // shutdown path can still deliver them.
            enqueueFootprints(testIdTracker.getCurrentTestId());
            footprintsQueueSender.shutdown();
            activeExecutionTracker.shutDown();
        }
        catch (Exception ex)
        {
            LOG.error("Error while trying to shutdown. Error:", ex);
        }
    }

    public void endFootprintsCollection() {
        footprintsQueueSender.execute();
    }

    /**
     * The caller passes the identifier of the test that just ended; with null the current test
     * identifier is used.
     */
    public void enqueueFootprints(String oldIdentifier) {
        //End last test footprints interval
        ftpsCollectionInterval.end();
        try
        {
            // Extract current footprints
            MethodsHits footprints = codeCoverageManager.getMethodHitsAndClear();
            LinesHits lineFootprints = codeCoverageManager.getLineHitsAndClear();

            // enqueue footprints
            String testIdentifier = oldIdentifier;
            if (testIdentifier == null) {
                testIdentifier = testIdTracker.getCurrentTestId();
            }
            // The hits already extracted are not kept when no test identifier is known; the
            // interval is restarted so the next batch begins now.
            if (StringUtils.isNullOrEmpty(testIdentifier)) {
                LOG.warn("{}testIdentifier undefined - footprints will not be sent", ENQUEUE_FOOTPRINTS);
                ftpsCollectionInterval.start();
                return;
            }

            enqueueTestFootprints(testIdentifier, footprints, lineFootprints);
        }
        catch (Exception ex)
        {
            LOG.error("Error while trying to enqueue footprints. Error:", ex);
        }

        //Start new test footprints interval
        ftpsCollectionInterval.start();
    }



    private void enqueueTestFootprints(String testIdentifier, MethodsHits methodsHits, LinesHits linesHits) {
        // A batch with line hits but no method hits is skipped as empty, so the line hits are not
        // sent.
        if (methodsHits == null || methodsHits.isEmpty()) {
            LOG.info(ENQUEUE_FOOTPRINTS + "testId:{}, empty footprints", testIdentifier);
            return;
        }
        // The logged chunk size is method bytes plus line bytes; for example 4000 and 1500 give
        // 5500, or 4000 when line hits are null.
        LOG.info(ENQUEUE_FOOTPRINTS + "testId:{}, method footprints num:{}, line footprints num:{}, average size:{}, chunk size:{}", testIdentifier, methodsHits.getSize(),
                linesHits != null ? linesHits.getTotalLinesHits() : 0, methodsHits.getAverageBytes(), methodsHits.getTotalBytes() + (linesHits != null ? linesHits.getTotalBytes() : 0));
        // A clone of the interval is stored, not the shared instance that the next end and start
        // calls reuse.
        footprintsQueue.enqueueFootprints(new TestExecutionFootprints(testIdentifier, ftpsCollectionInterval.clone(), methodsHits, linesHits));
    }

    @Override
    public void testIdChanged(String oldTestIdentifier, String newTestIdentifier) {
        LOG.debug("test identifier changed - old:'{}', new:'{}'", oldTestIdentifier, newTestIdentifier);
        // The old identifier is used because the hits collected so far belong to the test that
        // just finished.
        enqueueFootprints(oldTestIdentifier);
    }

    @Override
    public List<TestExecutionFootprints> prepareFootprints()
    {
       List<TestExecutionFootprints> allItems = footprintsQueue.getQueueContentsAndEmptyQueue();
       return prepareFootprints(allItems);
    }

    /**
     * Decides in order: active execution sends everything, then colored items are sent if any
     * exist, otherwise the list is cleared and returned empty.
     */
    public List<TestExecutionFootprints> prepareFootprints(List<TestExecutionFootprints> allItems) {

        if (hasActiveExecution()) {
            LOG.info("Has active execution - send all footprints (include init)");
            // Parked init footprints are appended to the list, so they go out with the first send
            // during an execution.
            combineInitFootprints(allItems);
            isInitFootprints = false;
            return allItems;
        }

        if (testIdTracker.isColoredExecution()) {
            List<TestExecutionFootprints> coloredItems = filterColoredFootprints(allItems);
            if (!coloredItems.isEmpty()) {
                LOG.info("No active execution, but found colored footprints - send colored footprints");
                return coloredItems;
            }
        }

        // With a colored execution and no colored items, this branch is skipped and the list is
        // simply cleared, because non-colored items were already handled inside
        // filterColoredFootprints.
        if (isInitFootprints && !testIdTracker.isColoredExecution()) {
            if (configurationData.isSendInitFootprints()) {
                LOG.info("Init footprints were put into temporary queue");
                temporaryQueue.requeueFootprints(allItems);
            } else {
                LOG.info("Init footprints were dropped");
            }
        }

        LOG.info("No active execution and no colored footprints - not sending footprints");
        allItems.clear();
        return allItems;
    }

    /**
     * Items with the fixed init identifier go to the temporary queue while init footprints still
     * matter; otherwise they are left out.
     */
    private List<TestExecutionFootprints> filterColoredFootprints(List<TestExecutionFootprints> allItems) {
        List<TestExecutionFootprints> coloredItems = new ArrayList<>();
        for (TestExecutionFootprints item : allItems) {
            if (isColoredTestId(item.getTestIdentifier())) {
                coloredItems.add(item);
            } else {
                if (isInitFootprintsRelevant()) {
                    LOG.info("Init footprints were put into temporary queue");
                    temporaryQueue.enqueueMessage(item);
                }
            }
        }
        LOG.info("Collected '{}' colored footprints in total '{}' items.", coloredItems.size(), allItems.size());
        return coloredItems;
    }

    private void combineInitFootprints(List<TestExecutionFootprints> allItems) {
        int initQueueSize = temporaryQueue.getQueueSize();
        if (initQueueSize > 0) {
            allItems.addAll(temporaryQueue.getQueueContentsAndEmptyQueue());
        }
    }

    @Override
    public void onConfigurationChanged(T configurationData) {
        LOG.info("configuration was updated");
        this.configurationData = configurationData;
        this.footprintsQueueSender.onConfigurationChanged(configurationData);
        this.footprintsQueue.setMaxItemsInQueue(configurationData.getMaxItemsInQueue());
    }

    @Override
    public void onExecutionFound(ExecutionData executionData) {
        // The anonymous-execution event fires only when the state changes to true, so repeated
        // reports do not resend it.
        if (activeExecution == null || !activeExecution) {
            AgentLifeCycle.notifyAnonymousExecutionEvent(true, executionData);
            this.executionData = executionData;
        }
        activeExecution = true;
    }

    @Override
    public void onExecutionNotFound() {
        // A null state counts as a change here too, so the first negative report fires the event,
        // with executionData still null.
        if (activeExecution == null || activeExecution) {
            AgentLifeCycle.notifyAnonymousExecutionEvent(false, this.executionData);
            footprintsQueueSender.onExecutionEnded(configurationData.getTestStage());
            this.executionData = null;
        }
        activeExecution = false;
    }

    public ConfigurationData getConfigurationData() {
        return configurationData;
    }

    private boolean hasActiveExecution() {
        return (activeExecution != null) && activeExecution;
    }

    private boolean isColoredTestId(String testIdentifier) {
        // Any identifier other than the fixed init identifier counts as colored, including null.
        return !"00000000-0000-0000-0000-000000000000/__init".equals(testIdentifier);
    }

    private boolean isInitFootprintsRelevant() {
        return this.isInitFootprints && configurationData.isSendInitFootprints();
    }

}
