/*
 * Tracks the outcome of batch submissions from a queue sender and turns failures into lifecycle
 * messages and log lines. Callers report each batch through onSuccess or onFailure, which update
 * request and item counters under the instance lock. A success clears the failure counter and the
 * stored error. notifyCurrentError, notifyErrorsOnEndExecution and notifyWorkSummary then read
 * that shared state to choose a message for queue overflow, shutdown, the end of a test stage, or
 * a recoverable retry. The shuttingDown flag, set by setShuttingDown, decides between the shutdown
 * and recoverable paths.
 */
package io.velradex.onpremise.agents.java.footprints.core.queues;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Data;
import lombok.Getter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueueDataSendMonitor {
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
     * Atomic so isShuttingDown and setShuttingDown work without the instance lock; nothing in this
     * class clears it once set.
     */
    private AtomicBoolean shuttingDown = new AtomicBoolean(false);
    /**
     * Counts failed batches since the last success; onSuccess and notifyErrorsOnEndExecution reset
     * it, so a value of 3 means three failures in a row.
     */
    @Getter
    private Counter sequentialFailuresCtr = new Counter();
    /**
     * Cumulative successes, never reset here, so notifyWorkSummary reports totals for the
     * instance's whole life.
     */
    @Getter
    private Counter successCtr = new Counter();
    /**
     * Error from the latest failure; cleared by a success, by notifyCurrentError and by
     * notifyErrorsOnEndExecution.
     */
    @Getter
    private Throwable currentError;

    /**
     * Pair of totals: requests counts calls, items adds up the list sizes passed in; the monitor
     * changes it only inside its synchronized methods.
     */
    @Data
    public static class Counter {
        private long requests;
        private long items;

        /**
         * One call counts one request; a failed batch of 25 items adds 1 to requests and 25 to
         * items.
         */
        void incRequests(int addItems) {
            requests++;
            items += addItems;
        }

        void reset() {
            requests = 0;
            items = 0;
        }

        @Override
        public String toString() {
            return String.format("(requests=%s, items=%s)", requests, items);
        }
    }

    public QueueDataSendMonitor(String queueItemName, AgentEventCode submitErrorCode) {
        this.queueItemName = queueItemName;
        this.submitErrorCode = submitErrorCode;
    }

    /**
     * A later failure overwrites the stored error, so only the most recent one is printed.
     */
    public synchronized void onFailure(List<?> queueContents, Throwable e) {
        sequentialFailuresCtr.incRequests(queueContents.size());
        currentError = e;
    }

    /**
     * A success ends the failure streak, which makes later notifyRecoverableError and
     * notifyErrorsOnEndExecution calls silent.
     */
    public synchronized void onSuccess(List<?> queueContents) {
        successCtr.incRequests(queueContents.size());
        resetErrors();
    }

    private void resetErrors() {
        sequentialFailuresCtr.reset();
        currentError = null;
    }


    /**
     * Queue full wins over shutdown, and shutdown wins over recoverable. The finally clears
     * currentError on every path, while the failure counter keeps growing until a success.
     */
    public synchronized void notifyCurrentError(boolean queueIsFull) {
        try {
            if (queueIsFull) {
                notifyDataLossError();
                return;
            }

            if (isShuttingDown()) {
                notifyShutdownError();
            } else {
                notifyRecoverableError();
            }
        } finally {
            currentError = null;
        }
    }


    public synchronized void notifyErrorsOnEndExecution(String testStage) {
        // Nothing to report if no failure is outstanding or its error was already consumed by
        // notifyCurrentError.
        if (sequentialFailuresCtr.getRequests() == 0 || currentError == null) {
            return;
        }
        notifySubmitError(buildMessage(buildSubmitOnEndExecutionFailureMsg(testStage)));
        // Reset after reporting so the next stage starts with an empty streak.
        resetErrors();
    }

    /**
     * should be called when queue sender stops during shutdown
     */

    public synchronized void notifyWorkSummary() {
        // Sent both as a log line and as a lifecycle info message, for example "items send summary
        // - success counters:(requests=4, items=120)".
        StringBuilder builder = new StringBuilder(buildSummaryMsg());
        builder.append("success counters:").append(successCtr);
        // Failure counters are shown only while a streak is unbroken.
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
        shuttingDown.set(true);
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

    public String buildSubmitOnShutdownFailureMsg() {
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

    /**
     * Error paths go to the lifecycle as an event tagged with submitErrorCode and to the log at
     * error level.
     */
    private void notifySubmitError(String errorMsg) {
        AgentLifeCycle.notifyMsgEvent(submitErrorCode, errorMsg);
        LOG.error(errorMsg);
    }

    /**
     * Exactly one failed request gives the short form with the error alone; any other count, zero
     * included, gives the streak count plus the last error. Both forms print currentError.
     */
    private String buildMessage(String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (sequentialFailuresCtr.getRequests() == 1) {
            builder.append(", ").append(toStringCurrentError());
        } else {
            builder.append(", ").append(toStringSequentialFailuresInfo());
        }
        return builder.toString();
    }

    private void notifyRecoverableError() {
        // Silent when nothing failed or the error was already cleared.
        if (sequentialFailuresCtr.getRequests() == 0 || currentError == null) {
            return;
        }
        // The first failure gives "Failed to send ..."; from the second in a row it gives
        // "Consequently failed ..." with text such as "3 sequential requests failed, last error:
        // ...". Both go out as info messages only, without submitErrorCode.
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
        return String.format("%s sequential requests failed, last error: %s", sequentialFailuresCtr.getRequests(), currentError.toString());
    }

    private boolean isInFailure() {
        return sequentialFailuresCtr.getRequests() > 0;
    }

}
