/*
 * Base for a background sender that drains an outgoing queue to a service proxy, driven by a
 * Watchdog that calls execute on each tick. The isSending flag makes execute run at most one
 * sendData at a time, and overlapping calls return at once. handleSendFailure, a protected hook
 * for a failed batch, has the QueueDataSendMonitor report the failure. It then requeues the batch
 * or, during shutdown, passes it to resendDataOnShutdown. shutdown marks the monitor, stops the
 * watchdog, runs one last send, logs a summary and waits for any send still in flight.
 */
package io.velradex.onpremise.agents.java.footprints.core.queues;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationListener;
import io.velradex.onpremise.agents.java.footprints.proxy.api.AgentCoreServiceProxy;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class QueueSender<T, Q extends OutgoingMessageQueue<T>, S extends AgentCoreServiceProxy> extends Procedure implements ConfigurationListener {
    private static Logger LOG = LogFactory.getLogger(QueueSender.class);

    protected final int RETRY_DELAY_IN_MILLISECONDS = 5000;
    protected final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;
    private final int LOG_CTR = 10;
    private final int SLEEP_INTERVAL_100_MILLIS = 100;

    private Q queue;
    private S serviceProxy;
    private Watchdog watchdog;

    /**
     * Set while sendData runs; waitForAllDataToBeSentBeforeShutdown polls it to learn when the
     * in-flight send ends.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * Counts wait loops so the waiting message is logged only once every LOG_CTR iterations.
     */
    private int waitForAllDataToBeSentLogsCounter = 0;
    private QueueDataSendMonitor dataSendMonitor;

    /**
     * Registers with the watchdog so each tick calls execute; the monitor receives
     * shutdownErrorCode as its submit error code.
     */
    public QueueSender(Q queue, S serviceProxy, Watchdog watchDog, String queueItemName, AgentEventCode shutdownErrorCode) {
        this.queue = queue;
        this.serviceProxy = serviceProxy;
        this.watchdog = watchDog;
        dataSendMonitor = new QueueDataSendMonitor(queueItemName, shutdownErrorCode);
        watchDog.addOnDoWorkHandler(this);
    }

    public void start() {
        LOG.info("{} started.", getClass().getSimpleName());
        watchdog.start();
    }

    /**
     * The monitor is marked first so failures in the final send take the shutdown path instead of
     * requeuing. The watchdog stops before the direct execute so no new tick starts a send. If a
     * tick's send is still running, execute returns at once and the final wait covers it.
     */
    public void shutdown() {
        LOG.info("EventQueueSender.shutdown - Flushing events and sending all data. ");
        dataSendMonitor.setShuttingDown();

        watchdog.stop();
        execute();
        dataSendMonitor.notifyWorkSummary();
        waitForAllDataToBeSentBeforeShutdown();
    }


    /***
     * Triggered by the watchdog.
     */
    @Override
    public void execute() {
        // getAndSet makes the check and the claim one atomic step, so two overlapping calls cannot
        // both pass.
        boolean isAlreadySending = getIsSending().getAndSet(true);
        if (isAlreadySending) {
            LOG.info("Already sending. No need to send another set of items.");
            return;
        }
        try{
            sendData();
        }finally {
            getIsSending().set(false);
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        serviceProxy.onConfigurationChanged(configuration);
    }

    public void onExecutionEnded(String testStage) {
        dataSendMonitor.notifyErrorsOnEndExecution(testStage);
    }


    protected abstract void sendData();

    protected void handleSendFailure(List<T> data) {
        // A full queue reports data loss, and the batch is not requeued.
        if (queue.isQueueFull()) {
            dataSendMonitor.notifyCurrentError(true);
            return;
        }

        dataSendMonitor.notifyCurrentError(false);

        // In a normal run the batch returns to the queue after 2000 ms for a later tick. During
        // shutdown no later tick comes, so after 5000 ms it goes straight to resendDataOnShutdown.
        if (!dataSendMonitor.isShuttingDown()) {
            LOG.error("Waiting {} milliseconds and then re-queuing footprints after failed submission", REQUEUE_DELAY_IN_MILLISECONDS);
            ThreadUtils.sleepMillis(REQUEUE_DELAY_IN_MILLISECONDS);
            queue.requeueMessages(data);
        } else {
            LOG.error("Not re-queuing footprints after failed submissions -- system is in the process of shutting down. Waiting {} milliseconds " +
                            "and then trying to send the same footprints one last time.",
                    RETRY_DELAY_IN_MILLISECONDS);
            ThreadUtils.sleepMillis(RETRY_DELAY_IN_MILLISECONDS);
            resendDataOnShutdown(data);
        }
    }

    protected abstract void resendDataOnShutdown(List<T> data);

    protected void waitForAllDataToBeSentBeforeShutdown() {
        // Polls every 100 ms with no time limit; with LOG_CTR at 10 the message appears about once
        // a second.
        while (true) {
            if (!isSending.get()) {
                LOG.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
                return;
            }

            if (waitForAllDataToBeSentLogsCounter % LOG_CTR == 0) {
                LOG.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
            }
            waitForAllDataToBeSentLogsCounter++;
            ThreadUtils.sleepMillis(SLEEP_INTERVAL_100_MILLIS);
        }
    }

}
