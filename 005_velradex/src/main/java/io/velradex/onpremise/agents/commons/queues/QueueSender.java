package io.velradex.onpremise.agents.commons.queues;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.commons.configuration.ServiceProxyCfgListener;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 *
 * Abstract class for sending Queue data. It is responsible of the following things:
 * 1. Start up the relevant watchdog.
 * 2. Make sure there is no more than one sending until the first one is finished.
 * 3. Deal with errors / failures in communicating with the service.
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class QueueSender <T, Q extends OutgoingMessageQueue<T>, C extends SLAgentConfiguration, S extends ServiceProxyCfgListener<C>> extends Procedure implements ConfigurationListener<C> {
    private static Logger LOG = LogFactory.getLogger(QueueSender.class);

    protected final int RETRY_DELAY_IN_MILLISECONDS = 5000;
    protected final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;

    private final int LOG_CTR = 10;
    private final int SLEEP_INTERVAL_100_MILLIS = 100;

    private Q queue;
    private S serviceProxy;
    /**
     * The watchdog calls execute() periodically once start() runs; registering here means no
     * sending happens before start().
     */
    private Watchdog watchdog;
    /**
     * Guards execute() so the watchdog thread and the shutdown thread never run sendData() at the
     * same time; it is also what the shutdown wait polls.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * Only throttles logging in the shutdown wait loop and is never reset, so it keeps counting
     * across calls.
     */
    private int waitForAllDataToBeSentLogsCounter = 0;
    private QueueDataSendMonitor dataSendMonitor;

    public QueueSender(Q queue,
                       S serviceProxy,
                       Watchdog watchDog,
                       String queueItemName,
                       AgentEventCode shutdownErrorCode) {
        this.queue = queue;
        this.serviceProxy = serviceProxy;
        this.watchdog = watchDog;
        this.dataSendMonitor = new QueueDataSendMonitor(queueItemName, shutdownErrorCode);
        this.watchdog.addOnDoWorkHandler(this);
    }

    /**
     * Starts periodic sending; the constructor has already registered this sender with the
     * watchdog.
     */
    public void start() {
        LOG.info("{} started.", this.getClass().getSimpleName());

        watchdog.start();
    }

    /**
     * The shutting-down flag is set first so any failure from here on is resent once by
     * resendDataOnShutdown instead of being requeued into a queue that will not be flushed again.
     */
    public void shutdown() {
        LOG.info("EventQueueSender.shutdown - Flushing events and sending all data. ");

        dataSendMonitor.setShuttingDown();

        // At shutdown. First, stop the watchdog so that we won't find ourselves sending simultaneously.
        watchdog.stop();

        // Next, wait for a send still in flight, so this one takes everything gathered since it began:
        waitForAllDataToBeSentBeforeShutdown();
        this.execute();

        // Publish summary
        dataSendMonitor.notifyWorkSummary();

        // And withholding this thread up until all data would be sent.
        waitForAllDataToBeSentBeforeShutdown();
    }

    @Override
    public void execute() {
        // A little bit of synchronization - trying to make sure that we won't be running
        // twice at the same time. One reason is at shutdown.
        // We can be running from the WatchDog, or in case of shutdown, from within the
        // shutdown thread itself.
        // We cancel the watchdog, before we call the shutdown thread. but this is a pretty
        // small race condition, so let's make sure that won't happen...
        boolean isAlreadySending = this.getIsSending().getAndSet(true);
        if (isAlreadySending) {
            LOG.info("Already sending. No need to send another set of items.");
            return;
        }

        try {
            sendData();
        } finally {
            // reset the synchronization flag
            this.getIsSending().set(false);
        }
    }

    @Override
    public void onConfigurationChanged(C configuration) {
        this.serviceProxy.onConfigurationChanged(configuration);
    }

    public void onExecutionEnded(String testStage) {
        dataSendMonitor.notifyErrorsOnEndExecution(testStage);
    }

    protected void handleSendFailure(List<T> data) {
        // When the queue is full the failed batch is dropped; only the error is recorded.
        if (queue.isQueueFull()) {
            // In case the queue is full, there is no room to re-queue the data, so we only report the error.
            dataSendMonitor.notifyCurrentError(true);
            return;
        }

        dataSendMonitor.notifyCurrentError(false);

        // In case of failure in submitting a set of data, we'll re-queue it in order to try and
        // submit it again later.
        if (!dataSendMonitor.isShuttingDown()) {
            LOG.error("Waiting {} milliseconds and then re-queuing data after failed submission",
                    REQUEUE_DELAY_IN_MILLISECONDS);
            // This sleep blocks the sending thread with isSending still true, so watchdog ticks
            // during the delay are skipped.
            ThreadUtils.sleepMillis(REQUEUE_DELAY_IN_MILLISECONDS);
            queue.requeueMessages(data);
        } else {
            // While shutting down, we will not send the data back to the queue, since this
            // queue will never be flushed again; instead the data is resent one last time.
            LOG.error(
                    "Not re-queuing data after failed submissions -- system is in the process of shutting down. Waiting {} seconds and then trying to send the same footprints one last time.",
                    RETRY_DELAY_IN_MILLISECONDS);
            // The 5000 ms wait happens inside the shutdown path, so shutdown takes at least this
            // long on any failed batch.
            ThreadUtils.sleepMillis(RETRY_DELAY_IN_MILLISECONDS);
            resendDataOnShutdown(data);
        }
    }

    /**
     * Blocks with no timeout: if isSending never clears, shutdown never returns.
     */
    protected void waitForAllDataToBeSentBeforeShutdown() {
        // Waiting in here until the sending in progress is done...
        while (true) {
            if (!isSending.get()) {
                LOG.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
                break;
            }
            // With a 100 ms sleep and LOG_CTR of 10, the progress line is logged about once per
            // second.
            if (waitForAllDataToBeSentLogsCounter % LOG_CTR == 0) {
                LOG.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
            }
            waitForAllDataToBeSentLogsCounter++;
            ThreadUtils.sleepMillis(SLEEP_INTERVAL_100_MILLIS);
        }
    }

    protected abstract void sendData();

    /**
     * Called only during shutdown after a failed send; the data has not been requeued.
     */
    protected abstract void resendDataOnShutdown(List<T> data);
}
