/*
 * Collects coverage hits per test identifier into a queue and decides, when the sender asks, which
 * queued footprints actually go out. Hits are pulled from the coverage manager and cleared when
 * the test id changes, on each timer tick and at shutdown, and each batch is tagged with its test
 * id and the time interval it covers. The queue sender calls back prepareFootprints as its
 * preprocessor. With an active execution, everything goes, including init footprints parked in the
 * temporary queue; otherwise only colored footprints go, while init footprints may be parked. The
 * active execution tracker's callbacks maintain the flag that decision reads.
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

import java.util.ArrayList;
import java.util.List;

public class FootprintsManager implements FootprintsControllerApi, TestIdListener, ActiveExecutionListener, FootprintsSendPreprocessor {

    private static Logger LOG = LogFactory.getLogger(FootprintsManager.class);

    private static final String ENQUEUE_FOOTPRINTS = "enqueuing footprints - ";
	
	private final FootprintsQueue footprintsQueue;
	private final FootprintsQueueSender footprintsQueueSender;
	private final Watchdog sendCurrentFootprintsWatchdog;
	private final TestIdTracker testIdTracker;
    private final ActiveExecutionTracker activeExecutionTracker;
    private final CodeCoverageManager codeCoverageManager;
    private ConfigurationData configurationData;
    /**
     * Holds init footprints kept back while there is no active execution; drained into the
     * outgoing batch once an execution becomes active.
     */
    private FootprintsQueue temporaryQueue;
    private boolean sendFootprintsByTimer = true;
    /**
     * Stays null until the tracker first reports, so the first callback of either kind counts as a
     * state change and fires its notification.
     */
    private Boolean activeExecution;
    private ExecutionData executionData;
    /**
     * Cleared only when a batch is prepared during an active execution; after that, footprints are
     * never parked in the temporary queue again.
     */
    private boolean isInitFootprints = true;
    // time interval over which the current hits were collected
    private Interval ftpsCollectionInterval = new Interval();

	public FootprintsManager(FootprintsQueue footprintsQueue,
							 FootprintsQueue temporaryQueue,
							 FootprintsQueueSender footprintsQueueSender,
							 Watchdog sendCurrentFootprintsWatchdog,
							 TestIdTracker testIdTracker,
							 CodeCoverageManager codeCoverageManager,
							 ConfigurationData configurationData) {

		this.footprintsQueue = footprintsQueue;
		this.temporaryQueue = temporaryQueue;
		this.footprintsQueueSender = footprintsQueueSender;
		this.sendCurrentFootprintsWatchdog = sendCurrentFootprintsWatchdog;
		this.testIdTracker = testIdTracker;
		this.codeCoverageManager = codeCoverageManager;
		this.configurationData = configurationData;
        // Read once here; a later configuration change does not start or stop the timer.
        this.sendFootprintsByTimer = configurationData.getFeaturesData().getSendFootprintsByTimer();
        this.activeExecutionTracker = new ActiveExecutionTracker(configurationData, this);
	}
	
    @Override
    public void start() {
        // When executed by a plugin the tracker is not started here, so activeExecution keeps its
        // null value from this path and prepareFootprints treats that as no active execution.
        if (!configurationData.isExecutedByPlugin()) {
            activeExecutionTracker.start();
        }
    	
 	   	if(sendFootprintsByTimer) {
                sendCurrentFootprintsWatchdog.addOnDoWorkHandler(sendCurrentTestPartialFootprints);
                sendCurrentFootprintsWatchdog.start();
		} else {
            LOG.info("Partial footprints sending (by timer) is disabled; thread '{}' was not activated", "current-fp");
		}

        // The preprocessor is set before the sender starts, so even its first send goes through
        // prepareFootprints.
        testIdTracker.addTestIdListener(this);
		footprintsQueue.addOnQueueFull(onQueueIsFull);
        footprintsQueueSender.setFootprintsSendPreprocessor(this);
        footprintsQueueSender.start();
    }

    /**
     * Sends at once on the thread that filled the queue instead of waiting for the sender's next
     * tick; the integer argument is not used.
     */
    private SingleProcedure<Integer> onQueueIsFull = new SingleProcedure<Integer>() {

        @Override
        public void execute(Integer arg) {
            footprintsQueueSender.execute();
        }
    };

    /**
     * Null makes enqueueFootprints fall back to the tracker's current test id.
     */
    private Procedure sendCurrentTestPartialFootprints = new Procedure() {

        @Override
        public void execute() {
            LOG.debug("sendCurrentTestPartialFootprints");
            enqueueFootprints(null); //this will enqueue footprints for the currently running test
        }
    };

	@Override
	public void shutDown() {
		try
		{
            LOG.info("FootprintsManager.shutdown - Trigger shutdown sequence.");
            // The timer is stopped first, so no tick enqueues after the final collection under the
            // current test id.
            if(sendFootprintsByTimer) {
				sendCurrentFootprintsWatchdog.stop();
			}
            enqueueFootprints(testIdTracker.getCurrentTestId());
			footprintsQueueSender.shutdown();
            activeExecutionTracker.shutDown();
		}
		catch (Exception e)
		{
            LOG.error("Error while trying to shutdown. Error:", e);			
		}
	}
	
	@Override
	public void sendAll() {
		footprintsQueueSender.execute();
	}

    /**
     * The interval is ended before hits are read and restarted on every path, including early
     * return and error, so consecutive batches cover adjoining time spans.
     */
    public void enqueueFootprints(String oldIdentifier) {
        ftpsCollectionInterval.end();
	    try {
            MethodsHits footprints = codeCoverageManager.getMethodHitsAndClear();
            LinesHits lineFootprints = codeCoverageManager.getLineHitsAndClear();
            String testIdentifier = oldIdentifier;
            if (testIdentifier == null) {
                testIdentifier = testIdTracker.getCurrentTestId();
            }

            // Hits were already taken and cleared above, so with no test id this batch is
            // discarded.
            if(StringUtils.isNullOrEmpty(testIdentifier)) {
                LOG.warn("{}testIdentifier undefined - footprints will not be sent", ENQUEUE_FOOTPRINTS);
                ftpsCollectionInterval.start();
                return;
            }
            enqueueTestFootprints(testIdentifier, footprints, lineFootprints);
        } catch (Exception e) {
            LOG.error("Error while trying to enqueue footprints. Error:", e);
        }
        ftpsCollectionInterval.start();
    }

    private void enqueueTestFootprints(String testIdentifier, MethodsHits methodsHits, LinesHits linesHits) {
        // Whether a batch is queued depends only on method hits; line hits without method hits are
        // not queued and are lost with the cleared manager state.
        if (methodsHits == null || methodsHits.isEmpty()) {
            LOG.info("{}testId:{}, empty footprints", ENQUEUE_FOOTPRINTS, testIdentifier);
        }
        else {
            // The value logged as chunk size is the method bytes plus the line bytes.
            LOG.info("{}testId:{}, method footprints num:{}, line footprints num:{}, average size:{}, chunk size:{}", ENQUEUE_FOOTPRINTS, testIdentifier, methodsHits.getSize(), linesHits != null ? linesHits.getTotalLinesHits() : 0, methodsHits.getAverageBytes(), methodsHits.getTotalBytes() + (linesHits != null ? linesHits.getTotalBytes() : 0));
            // The interval is cloned because this field is restarted and reused for the next
            // batch.
            footprintsQueue.enqueueFootprints(new TestExecutionFootprints(testIdentifier, ftpsCollectionInterval.clone(), methodsHits, linesHits));
        }
    }

    @Override
    public void testIdChanged(String oldTestIdentifier, String newTestIdentifier) {
        LOG.debug("test identifier changed - old:'{}', new:'{}'", oldTestIdentifier, newTestIdentifier);
        // Hits gathered since the last collection belong to the test that just ended, so they are
        // tagged with the old id.
        enqueueFootprints(oldTestIdentifier);
    }

    @Override
    public List<TestExecutionFootprints> prepareFootprints() {
        // The queue is emptied here; items not returned by the overload below are either parked in
        // the temporary queue or dropped.
        List<TestExecutionFootprints> allItems = footprintsQueue.getQueueContentsAndEmptyQueue();
        return prepareFootprints(allItems);
    }

    /**
     * Example: with an active execution, 3 queued items plus 2 parked ones return 5. With no
     * execution, a colored execution, and 3 items of which 1 is colored, that 1 is returned and
     * the other 2 are parked only while init footprints are relevant. If none is colored, the code
     * falls through and all items are dropped. If the execution is not colored and init is
     * pending, all items are requeued only when sending init footprints is enabled.
     */
    public List<TestExecutionFootprints> prepareFootprints(List<TestExecutionFootprints> allItems) {
        if (hasActiveExecution()) {
            LOG.info("Has active execution - send all footprints (include init)");
            combineInitFootprints(allItems);

            isInitFootprints = false;
            return allItems;
        }

        boolean coloredExecution = testIdTracker.isColoredExecution();
        if (coloredExecution) {
            List<TestExecutionFootprints> coloredItems = filterColoredFootprints(allItems);

            if (!coloredItems.isEmpty()) {
                LOG.info("No active execution, but found colored footprints - send colored footprints");
                return coloredItems;
            }
        }

        if (isInitFootprints && !coloredExecution) {
            if (configurationData.isSendInitFootprints()) {
                LOG.info("Init footprints were put into temporary queue");
                temporaryQueue.requeueFootprints(allItems);
            }
            else {
                LOG.info("Init footprints were dropped");
            }
        }

        LOG.info("No active execution and no colored footprints - not sending footprints");
        // Clears the list passed in; for the no-argument overload this is the drained queue
        // contents, so those items are gone.
        allItems.clear();
        return allItems;
    }

    /**
     * Non-colored items are parked only while init footprints are relevant; otherwise they are
     * dropped.
     */
    private List<TestExecutionFootprints> filterColoredFootprints(List<TestExecutionFootprints> allItems) {
        List<TestExecutionFootprints> coloredItems = new ArrayList<>();

        for (TestExecutionFootprints item: allItems) {
            if (isColoredTestId(item.getTestIdentifier())) {
                coloredItems.add(item);
            }
            else if (isInitFootprintsRelevant()) {
                LOG.info("Init footprints were put into temporary queue");
                temporaryQueue.enqueueMessage(item);
            }
        }

        LOG.info("Collected '{}' colored footprints in total '{}' items.", coloredItems.size(), allItems.size());

        return coloredItems;
    }

    /**
     * Parked init items are appended after the current batch.
     */
    private void combineInitFootprints(List<TestExecutionFootprints> allItems) {
        if (temporaryQueue.getQueueSize() > 0) {
            allItems.addAll(temporaryQueue.getQueueContentsAndEmptyQueue());
        }
    }

    /**
     * Only the sender and the main queue's size limit are updated; the temporary queue and the
     * timer setting keep their creation values.
     */
    @Override
    public void onConfigurationChanged(ConfigurationData configurationData) {
        LOG.info("configuration was updated");
        this.configurationData = configurationData;
        footprintsQueueSender.onConfigurationChanged(configurationData);
        footprintsQueue.setMaxItemsInQueue(configurationData.getMaxItemsInQueue());
    }

    /**
     * The notification and the stored execution data change only on a transition from unknown or
     * inactive; repeated finds keep the first execution data.
     */
    @Override
    public void onExecutionFound(ExecutionData executionData) {
        if (activeExecution == null || !activeExecution) {
            AgentLifeCycle.notifyAnonymousExecutionEvent(true, executionData);
            this.executionData = executionData;
        }

        activeExecution = true;
    }

    /**
     * Fires on a transition from unknown or active; on the very first report, executionData is
     * still null in the notification, and the sender is told the execution ended for the
     * configured test stage.
     */
    @Override
    public void onExecutionNotFound() {
        if (activeExecution == null || activeExecution) {
            AgentLifeCycle.notifyAnonymousExecutionEvent(false, executionData);
            footprintsQueueSender.onExecutionEnded(configurationData.getTestStage());
            executionData = null;
        }

        activeExecution = false;
    }

    public ConfigurationData getConfigurationData() {
        return configurationData;
    }

    private boolean hasActiveExecution() {
        return (activeExecution != null && activeExecution);
    }

    /**
     * Any id other than this fixed one counts as colored, including null.
     */
    private boolean isColoredTestId(String testIdentifier) {
        return !"00000000-0000-0000-0000-000000000000/__init".equals(testIdentifier);
    }

    /**
     * Parking requires both that init footprints are still pending and that the configuration
     * enables sending them.
     */
    private boolean isInitFootprintsRelevant() {
        return isInitFootprints && configurationData.isSendInitFootprints();
    }
}
