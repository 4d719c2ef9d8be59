/*
 * Moves code coverage footprints from the coverage manager into an outgoing queue, tagging each
 * thread's chunk with a test identifier, and decides at send time which queued items actually go
 * out. Footprints are collected on three triggers: a watchdog tick for partial sends, a test
 * identifier change reported by the state tracker, and shutdown; each trigger drains the coverage
 * manager through enqueueFootprints. When the sender flushes, it calls back into
 * prepareFootprints, which filters by the last reported execution state and parks init footprints
 * in a temporary queue until an execution appears. start wires the watchdog, listeners and sender,
 * and shutDown enqueues the current footprints before stopping the sender.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.BuildFootprints;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ExecutionFootprints;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsChunk;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.LineFootprintsChunk;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.FootprintsSendPreprocessor;
import io.velradex.onpremise.agents.testlistener.service.proxy.teststate.TestStateTrackerProxy;
import io.velradex.onpremise.agents.testlistener.utils.TestStateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FootprintsManager implements TestColorListener, IConfigurationListener, ActiveExecutionListener, FootprintsSendPreprocessor {
    private static Logger LOG = LogFactory.getLogger(FootprintsManager.class);

    /**
     * Used only in the log line written when partial sending is off.
     */
    private static final String THREAD_CURRENT_FOOTPRINTS = "current-fp";
    // Identifier of the footprints collected while no test is running
    private static final String INIT_IDENTIFIER = "00000000-0000-0000-0000-000000000000/__init";

    /**
     * Main outgoing queue: prepareFootprints drains it, and its full callback triggers an
     * immediate send.
     */
    private final FootprintsQueue footprintsQueue;
    private final FootprintsQueueSender footprintsQueueSender;
    private final Watchdog sendCurrentFootprintsWatchdog;
    private final StateTracker stateTracker;
    private final ICodeCoverageManager codeCoverageManager;
    private ConfigurationData configurationData;
    private TestStateTrackerProxy testStateTrackerProxy;
    /**
     * Holds init footprints set aside while no execution is active; combineInitFootprints merges
     * them into the send list once there is one.
     */
    private FootprintsQueue temporaryQueue;
    /**
     * The constructor overwrites this default with the send-partial-footprints flag, and the flag
     * decides whether the watchdog is started and stopped.
     */
    private boolean currentFootprintsThreadActive = true;
    /**
     * Null until the first onExecutionResponse; hasActiveExecution treats null as no active
     * execution.
     */
    private Boolean activeExecution;
    /**
     * True until the first send made with an active execution; while it is true, init items are
     * parked in temporaryQueue instead of being dropped.
     */
    private boolean isInitFootprints = true;


    public FootprintsManager(FootprintsQueue footprintsQueue,
                             FootprintsQueue temporaryQueue,
                             FootprintsQueueSender footprintsQueueSender,
                             Watchdog sendCurrentFootprintsWatchdog,
                             StateTracker stateTracker,
                             ICodeCoverageManager codeCoverageManager,
                             ConfigurationData configurationData,
                             TestStateTrackerProxy testStateTrackerProxy) {
        this.footprintsQueue = footprintsQueue;
        this.temporaryQueue = temporaryQueue;
        this.footprintsQueueSender = footprintsQueueSender;
        this.sendCurrentFootprintsWatchdog = sendCurrentFootprintsWatchdog;
        this.stateTracker = stateTracker;
        this.codeCoverageManager = codeCoverageManager;
        this.configurationData = configurationData;
        this.testStateTrackerProxy = testStateTrackerProxy;
        // Read only once, here: a later configuration change neither starts nor stops the
        // partial-footprints watchdog.
        this.currentFootprintsThreadActive = configurationData.getFeaturesData().getSendPartialFootprints();
    }

    public void start() {
        testStateTrackerProxy.start();

        if (currentFootprintsThreadActive) {
            // Each tick enqueues whatever footprints have accumulated, with a null identifier.
            sendCurrentFootprintsWatchdog.addOnDoWorkHandler(sendCurrentTestPartialFootprints);
            sendCurrentFootprintsWatchdog.start();
        } else {
            LOG.info("Partial footprints sending is disabled; thread '{}' was not activated", THREAD_CURRENT_FOOTPRINTS);
        }
        stateTracker.addTestColorListener(this);

        // A full footprints queue triggers an immediate send rather than waiting for the sender's
        // own schedule.
        footprintsQueue.addOnQueueFull(onQueueIsFull);

        // Set before the sender starts, so even its first send passes through prepareFootprints.
        footprintsQueueSender.setFootprintsSendPreprocessor(this);
        footprintsQueueSender.start();
    }

    /**
     * The Integer argument is ignored; any full notification simply triggers a send.
     */
    private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {
        @Override
        public void execute(Integer arg) {
            footprintsQueueSender.send();
        }
    };

    private Procedure sendCurrentTestPartialFootprints = new Procedure() {
        @Override
        public void execute() {
            LOG.debug("sendCurrentTestPartialFootprints");
            // With per-thread coverage off, null makes enqueueFootprints use the tracker's current
            // test. With it on, other threads get their mapped identifier, but the calling
            // thread's chunk keeps null and enqueueFootprintsForTest drops it.
            enqueueFootprints(null);
        }
    };

    public void shutDown() {
        try {
            LOG.info("FootprintsManager.shutdown - Trigger shutdown sequence.");

            // The watchdog is stopped only if start actually started it.
            if (currentFootprintsThreadActive) {
                sendCurrentFootprintsWatchdog.stop();
            }
            String currentTestIdentifier = stateTracker.getCurrentTestIdentifier();
            //If I currently have footprints, enqueue them so they will be sent before shutting down the queue's sender.
            enqueueFootprints(currentTestIdentifier);
            footprintsQueueSender.shutdown();
        } catch (Exception e) {
            // The failure is logged and swallowed, so the caller's own shutdown continues.
            LOG.error("Error while trying to shutdown. Error:", e);
        }
    }

    /**
     * Forces a send outside any schedule; the content still passes through prepareFootprints.
     */
    public void sendAll() {
        footprintsQueueSender.send();
    }


    /**
     * Drains every thread's method and line footprints and enqueues each thread's chunk under a
     * resolved identifier. With per-thread coverage off, every chunk gets oldIdentifier, or the
     * tracker's current identifier when that is null. With it on, for example, a call from thread
     * 7 with old 'A' tags thread 7's chunk 'A' and tags thread 9's chunk with whatever the tracker
     * maps 9 to.
     */
    public void enqueueFootprints(String oldIdentifier) {
        try {
            // Both getters clear as they read, so each footprint is taken at most once, and
            // anything not enqueued below is not kept for a later round.
            Map<Long, FootprintsChunk> allFootprints = codeCoverageManager.getAllFootprintsAndClear();
            Map<Long, LineFootprintsChunk> allLineFootprints = codeCoverageManager.getAllLineFootprintsAndClear();
            long currentThreadId = Thread.currentThread()
                                         .getId();

            // Only threads present in the method-footprints map are visited; lineFootprints may be
            // null for a thread.
            for (Long threadId : allFootprints.keySet()) {
                FootprintsChunk footprints = allFootprints.get(threadId);
                LineFootprintsChunk lineFootprints = allLineFootprints.get(threadId);

                String testIdentifier = oldIdentifier;
                if (!configurationData.getFeaturesData()
                                      .isEnablePerThreadCoverage()) {
                    if (testIdentifier == null) {
                        testIdentifier = stateTracker.getCurrentTestIdentifier();
                    }
                } else {

                    if (threadId != currentThreadId) {
                        testIdentifier = stateTracker.getTestIdentifierByThreadId(threadId);
                    }
                }
                enqueueFootprintsForTest(testIdentifier, footprints, lineFootprints, threadId, currentThreadId);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so watchdog ticks and listener callbacks keep
            // running.
            LOG.error("Error while trying to enqueue footprints. Error:", e);
        }
    }

    private void enqueueFootprintsForTest(String testIdentifier, FootprintsChunk footprints, LineFootprintsChunk lineFootprints, long
            footprintsThread, long currentThread) {
        String ENQUEUE_FOOTPRINTS = "enqueuing footprints - ";

        // A chunk without an identifier is logged and discarded; it has already been cleared from
        // the coverage manager.
        if (testIdentifier == null || testIdentifier.equals("")) {
            LOG.warn("{} testIdentifier 'null' or empty - footprints will not be sent, currentThreadId:'{}', footprints thread:'{}'", ENQUEUE_FOOTPRINTS, currentThread,
                footprintsThread);
        } else {
            // Empty or null method footprints skip enqueueing, even when line footprints exist.
            if (footprints != null && !footprints.isEmpty()) {
                LOG.info("{}, currentThreadId:'{}', footprints thread:'{}', method footprints num:{}, line footprints num:{}, testId:{}, average size:{}, " +
                        "chunk size:{}",
                    ENQUEUE_FOOTPRINTS, currentThread, footprintsThread, footprints.getFootprintsSize(),
                    lineFootprints != null ? lineFootprints.getTotalLinesHits() : 0, testIdentifier, footprints.getAverageSize(),
                    footprints.getEstimatedSize() + (lineFootprints != null ? lineFootprints.getEstimatedSize() : 0)
                );
                // Each enqueued entry carries a single BuildFootprints for the configured app and
                // build, plus the tracker's current thread-to-test mapping in both directions.
                ArrayList<BuildFootprints> apps = createAppsList();
                apps.get(0)
                    .addFootprints(footprints);
                apps.get(0)
                    .addLineFootprints(lineFootprints);
                apps.get(0)
                    .setThreadIdToTestIdentifier(stateTracker.getThreadIdToTestIdentifier());
                apps.get(0)
                    .setTestIdentifierToThreadId(stateTracker.getTestIdentifierToThreadId());
                footprintsQueue.enqueueFootprints(testIdentifier, apps);
            } else {
                LOG.info("{}empty footprints for test '{}', footprints thread:'{}'", ENQUEUE_FOOTPRINTS, testIdentifier, footprintsThread);
            }
        }
    }

    /**
     * Built from the current configuration, so the values reflect the latest
     * onConfigurationChanged.
     */
    private ArrayList<BuildFootprints> createAppsList() {
        ArrayList<BuildFootprints> apps = new ArrayList<>();

        BuildFootprints currentApp = new BuildFootprints();
        currentApp.setAppName(configurationData.getAppName());
        currentApp.setModuleName(configurationData.getModuleName());
        currentApp.setUniqueModuleId(configurationData.getUniqueModuleId());
        currentApp.setBranch(configurationData.getBranchName());
        currentApp.setBuild(configurationData.getBuildName());
        currentApp.setBuildSessionId(configurationData.getBuildSessionId());

        apps.add(currentApp);
        return apps;
    }

    @Override
    public void testIdentifierChanged(String oldColor, String newColor) {
        LOG.info("test identifier changed - old:'{}', new:'{}'", oldColor, newColor);
        enqueueFootprints(oldColor);
        codeCoverageManager.clearFootprintsForCurrentThread();
    }

    @Override
    public void threadRemoved(long threadId) {
        // Discards, without enqueueing, any footprints still held for the removed thread.
        codeCoverageManager.clearFootprintsByThreadId(threadId);
    }


    @Override
    public List<ExecutionFootprints> prepareFootprints() {
        List<ExecutionFootprints> allItems = footprintsQueue.getQueueContentsAndEmptyQueue();

        if (configurationData.getFeaturesData()
                             .isEnablePerThreadCoverage()) {
            allItems = prepareFootprintsPerThread(allItems);
        } else {
            allItems = prepareFootprintsWithoutPerThread(allItems);
        }
        if (!allItems.isEmpty()) {
            LOG.info("Prepared {} footprints for send", allItems.size());
        } else {
            LOG.info("Not found footprints for send");
        }
        return allItems;
    }

    /**
     * Filters the whole batch at once. With an active execution, everything plus the parked init
     * items is sent. Without one, the batch is sent only if the tracker's current identifier is
     * not the init one; otherwise it is parked while isInitFootprints holds, or dropped.
     */
    public List<ExecutionFootprints> prepareFootprintsWithoutPerThread(List<ExecutionFootprints> items) {
        final String FTPS_PER_THREAD_OFF = " footprints per thread OFF";
        if (hasActiveExecution()) {
            LOG.info("Has active execution - send all footprints (include init);" + FTPS_PER_THREAD_OFF);
            combineInitFootprints(items);
            // After the first send under an active execution, init footprints are no longer
            // parked, so later init-only batches without an execution are discarded.
            isInitFootprints = false;
            return items;
        } else {
            String currentTestIdentifier = stateTracker.getCurrentTestIdentifier();
            if (!INIT_IDENTIFIER.equals(currentTestIdentifier)) {
                LOG.info("No active execution, but found colored footprints - send footprints;" + FTPS_PER_THREAD_OFF);
                return items;
            } else {
                if (isInitFootprints) {
                    LOG.info("Saved init footprints");
                    // The items go to the temporary queue, and the list returned to the sender is
                    // emptied so nothing is sent now.
                    temporaryQueue.requeueFootprints(items);
                    items.clear();
                }
                LOG.info("No active execution and no colored footprints - not sending footprints;" + FTPS_PER_THREAD_OFF);
                items.clear();
                return items;
            }
        }
    }

    /**
     * Filters each item on its own: with no active execution, items whose execution id and test
     * name combine to the init identifier are set aside, and the rest are sent.
     */
    public List<ExecutionFootprints> prepareFootprintsPerThread(List<ExecutionFootprints> allItems) {
        final String FTPS_PER_THREAD_ON = "footprints per thread ON";
        if (hasActiveExecution()) {
            LOG.info("Has active execution - send all footprints (include init);" + FTPS_PER_THREAD_ON);
            combineInitFootprints(allItems);
            isInitFootprints = false;
            return allItems;
        }
        // Example: with no active execution, isInitFootprints true and three items (one init, two
        // colored), the init item goes to temporaryQueue and the two colored items are returned.
        List<ExecutionFootprints> coloredItems = fillColoredFootprints(allItems);
        if (coloredItems.size() > 0) {
            LOG.info("No active execution, but colored footprints exist - send colored only;" + FTPS_PER_THREAD_ON);
            return coloredItems;
        } else {
            LOG.info("No active execution and no colored footprints, no footprints to send;" + FTPS_PER_THREAD_ON);
            // Any init items were already parked or dropped inside fillColoredFootprints before
            // this clear.
            allItems.clear();
            return allItems;
        }
    }

    private List<ExecutionFootprints> fillColoredFootprints(List<ExecutionFootprints> allItems) {
        // Returns the colored items; init items are kept aside while still collecting init footprints
        List<ExecutionFootprints> coloredItems = new ArrayList<>();
        LOG.info("Checking if one of the items is colored. Number of items: '{}'.", allItems.size());

        for (ExecutionFootprints item : allItems) {
            String color = TestStateHelper.combineExecutionIdAndTestName(item.getExecutionId(), item.getTestName());
            // Case-insensitive, unlike the equals check in prepareFootprintsWithoutPerThread.
            if (!INIT_IDENTIFIER.equalsIgnoreCase(color)) {
                coloredItems.add(item);
            } else {
                if (isInitFootprints) {
                    // Once isInitFootprints is false, init items are dropped here.
                    temporaryQueue.enqueueMessage(item);
                }
            }
        }
        return coloredItems;
    }

    private void combineInitFootprints(List<ExecutionFootprints> allItems) {
        //add init to current items
        if (temporaryQueue.getQueueSize() > 0) {
            // Emptying the temporary queue while merging means parked init footprints are sent
            // only once.
            allItems.addAll(temporaryQueue.getQueueContentsAndEmptyQueue());
        }
    }


    @Override
    public void onConfigurationChanged(ConfigurationData configurationData) {
        // Later enqueues and filtering read the new object; the partial-send flag captured in the
        // constructor is not re-read.
        this.configurationData = configurationData;
        LOG.info("configurationData changed");
        this.footprintsQueueSender.onConfigurationChanged(configurationData);
        // The new queue capacity takes effect immediately.
        this.footprintsQueue.setMaxItemsInQueue(configurationData.getMaxItemsInQueue());

    }

    @Override
    public void onExecutionResponse(boolean hasActiveExecution) {
        LOG.info("execution response = " + hasActiveExecution);
        Boolean activeExecutionBefore = this.activeExecution;
        this.activeExecution = hasActiveExecution;

        if (activeExecutionBefore == null || (hasActiveExecution != activeExecutionBefore.booleanValue())) {
            if (hasActiveExecution) {
                AgentLifeCycle.notifyEvent(AgentEventCode.ANONYMOUS_EXECUTION_FOUND);
            } else {
                AgentLifeCycle.notifyEvent(AgentEventCode.ANONYMOUS_EXECUTION_NOT_FOUND);
            }
        }
    }

    public ConfigurationData getConfigurationData() {
        return this.configurationData;
    }

    private boolean hasActiveExecution() {
        // Null-safe unboxing: an unknown state counts as inactive.
        return this.activeExecution != null && this.activeExecution;
    }
}
