/*
 * Tracks how sends of queued data to the backend are going and turns that state into log lines and
 * AgentLifeCycle events. Senders report each batch through onFailure or onSuccess: a failure bumps
 * the sequential failure counter and keeps the latest error, and a success adds to the success
 * counter and clears both. notifyCurrentError then chooses one of three messages in fixed
 * priority, queue full first, then shutdown, then a recoverable info message, and always clears
 * the stored error afterwards. All methods that read or change the counters are synchronized on
 * the monitor, while the shutdown flag is an AtomicBoolean read without the lock.
 */
package io.velradex.onpremise.agents.commons.queues;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * monitor communication state with ee/library
 * provides a logic to decide on user notifications based on the current communication status
 */
public class QueueDataSendMonitor {
    /**
     * Each format below takes the queue item name as its first %s, and the end-execution format
     * also takes the test stage as its second.
     */
    private static Logger LOG = LogFactory.getLogger(QueueDataSendMonitor.class);
    private static final String ONE_SUBMIT_FAILED_MSG_FMT = "Failed to send %s; data will be resent";
    private static final String CONSEQUENT_SUBMIT_FAILED_MSG_FMT = "Consequently failed to send %s; data will be resent again";
    private static final String SUBMIT_FAILED_ON_END_EXECUTION_MSG_FMT = "Failed to send %s on end execution for test stage '%s'";
    private static final String SUBMIT_FAILED_ON_SHUTDOWN_MSG_FMT = "Failed to send %s during shutdown";
    private static final String QUEUE_FULL_MSG_FMT = "Dropping %s after send failure due to queue overflow";
    private static final String SUMMARY_MSG = "%s send summary - ";

    private final String queueItemName;
    @Getter
    private final AgentEventCode submitErrorCode;

    /**
     * A one-way flag: setShuttingDown only ever sets it to true, and nothing here resets it.
     */
    private AtomicBoolean shuttingDown = new AtomicBoolean(false);

    @Getter
    private Counter sequentialFailuresCtr = new Counter();
    @Getter
    private Counter successCtr = new Counter();

    @Getter
    private Throwable currentError;

    /**
     * Construct queue monitor
     *
     * @param queueItemName The queue item name, used in the notification messages
     * @param submitErrorCode The report error code for errors. depends on the queue item.
     */
    public QueueDataSendMonitor(String queueItemName, AgentEventCode submitErrorCode) {
        this.queueItemName = queueItemName;
        this.submitErrorCode = submitErrorCode;
    }

    /**
     * notify failure of submitting to ee
     * @param queueContents - the submitted content that failed
     * @param e - the exception or error that caused the failure
     */
    public synchronized void onFailure(List<?> queueContents, Throwable e) {
        // One call counts as one request, whatever the list size; the items total grows by the
        // list size. Failures of 5, 2 and 4 items give requests=3, items=11.
        this.sequentialFailuresCtr.incRequests(queueContents.size());
        this.currentError = e;
    }

    /**
     * notify success of submitting of queue contents
     * @param queueContents that was passed successfully.
     */
    public synchronized void onSuccess(List<?> queueContents) {
        this.successCtr.incRequests(queueContents.size());
        resetErrors();
    }

    private void resetErrors() {
        this.sequentialFailuresCtr.reset();
        this.currentError = null;
    }

    /**
     * notify error that past previous onFailure
     * @param queueIsFull indicates whether the failure is due to queue full
     *
     * depending on the counters from previous onFailure notifications an AgentLifeCycle error will be generated
     */
    public synchronized void notifyCurrentError(boolean queueIsFull) {
        // The checks are ordered: a full queue wins even during shutdown, and shutdown wins over
        // the recoverable message.
        try {
            if (queueIsFull) {
                notifyDataLossError();
                return;
            }
            if (isShuttingDown()) {
                notifyShutdownError();
                return;
            }

            notifyRecoverableError();
        } finally {
            // Clears only the error, not the failure counter, so the run of sequential failures
            // keeps counting while notifyRecoverableError stays silent until the next onFailure
            // stores a new error.
            this.currentError = null;
        }
    }

    /**
     * report pending send errors at end of execution
     *
     */
    public synchronized void notifyErrorsOnEndExecution(String testStage) {
        // Nothing is reported unless a failure is both counted and still holds an error; one
        // already cleared by notifyCurrentError is skipped.
        if (sequentialFailuresCtr.getRequests() == 0 || this.currentError == null) {
            return;
        }

        notifySubmitError(buildMessage(buildSubmitOnEndExecutionFailureMsg(testStage)));
        resetErrors();
    }

    public synchronized void notifyWorkSummary() {
        // With item name "events" the text starts "events send summary - success
        // counters:(requests=4, items=40)"; the failure counters are added only while at least one
        // sequential failure is recorded.
        StringBuilder builder = new StringBuilder(buildSummaryMsg());

        builder.append("success counters:").append(successCtr);
        if (isInFailure()) {
            builder.append(", recent sequential failures counters:").append(sequentialFailuresCtr);
        }

        LOG.info(builder.toString());
        AgentLifeCycle.notifyInfoMsg(builder.toString());
    }

    public boolean isShuttingDown() {
        return shuttingDown.get();
    }

    public void setShuttingDown() {
        this.shuttingDown.set(true);
    }

    public String buildSingleSubmitFailureMsg() {
        return String.format(ONE_SUBMIT_FAILED_MSG_FMT, queueItemName);
    }
    public String buildConsequentSubmitFailureMsg() {
        return String.format(CONSEQUENT_SUBMIT_FAILED_MSG_FMT, queueItemName);
    }

    public String buildSubmitOnEndExecutionFailureMsg(String testStage) {
        return String.format(SUBMIT_FAILED_ON_END_EXECUTION_MSG_FMT, queueItemName, testStage);
    }

    public  String buildSubmitOnShutdownFailureMsg() {
        return String.format(SUBMIT_FAILED_ON_SHUTDOWN_MSG_FMT, queueItemName);
    }

    public String buildQueueFullFailureMsg() {
        return String.format(QUEUE_FULL_MSG_FMT, queueItemName);
    }

    public String buildSummaryMsg() {
        return String.format(SUMMARY_MSG, queueItemName);
    }

    private void notifyDataLossError() {
        notifySubmitError(buildMessage(buildQueueFullFailureMsg()));
    }

    private void notifyShutdownError() {
        notifySubmitError(buildMessage(buildSubmitOnShutdownFailureMsg()));
    }

    private void notifySubmitError(String errorMsg) {
        AgentLifeCycle.notifyMsgEvent(submitErrorCode, errorMsg);
        LOG.error(errorMsg);
    }

    /**
     * A single failed request shows just the error; otherwise the count is shown with the last
     * error, as in "3 sequential requests failed, last error: ...".
     */
    private String buildMessage(String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (this.sequentialFailuresCtr.getRequests() == 1) {
            builder.append(", ").append(toStringCurrentError());
        } else {
            builder.append(", ").append(toStringSequentialFailuresInfo());
        }
        return builder.toString();
    }

    /**
     * Reported as info, not through the submit error code, because the data is still queued and
     * will be resent.
     */
    private void notifyRecoverableError() {
        if (sequentialFailuresCtr.getRequests() == 0 || this.currentError == null) {
            return;
        }

        if (sequentialFailuresCtr.getRequests() == 1) {
            AgentLifeCycle.notifyInfoMsg(String.format("%s, %s", buildSingleSubmitFailureMsg(), toStringCurrentError()));
        } else {
            AgentLifeCycle.notifyInfoMsg(String.format("%s, %s", buildConsequentSubmitFailureMsg(), toStringSequentialFailuresInfo()));
        }
    }

    private String toStringCurrentError() {
        return String.format("error: %s", currentError.toString());
    }

    private String toStringSequentialFailuresInfo() {
        return String.format("%s sequential requests failed, last error: %s",
                sequentialFailuresCtr.getRequests(),
                currentError.toString());
    }

    private boolean isInFailure() {
        return this.sequentialFailuresCtr.getRequests() > 0;
    }

    @Data
    @NoArgsConstructor
    static public class Counter {
        private long requests;
        private long items;

        void incRequests(int addItems) {
            this.requests += 1;
            this.items += addItems;
        }

        void reset() {
            this.requests = 0;
            this.items = 0;
        }

        @Override
        public String toString() {
            return String.format("(requests=%s, items=%s)", requests, items);
        }
    }
}
