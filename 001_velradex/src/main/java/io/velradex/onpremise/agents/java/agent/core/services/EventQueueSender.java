/*
 * Drains an EventsQueue in batches and submits them through EventsServiceProxy. The drain routine
 * submitData runs on watchdog work cycles, on send() and once more during shutdown. The isSending
 * flag lets only one drain run at a time, and overlapping calls return at once. A failed batch is
 * requeued after a pause, dropped when the queue is full, or during shutdown retried once and then
 * reported to the listener.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.EventsQueue;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.events.BaseEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventQueueSender {

    private EventsQueue eventsQueue;
    private EventsServiceProxy eventsServiceProxy;
    private Watchdog watchdog;
    private ILogger log;

    public EventQueueSender(EventsQueue eventsQueue, EventsServiceProxy eventsServiceProxy, Watchdog watchdog, ILogger log, ErrorsManager errorsManager) {
        this.eventsQueue = eventsQueue;
        this.eventsServiceProxy = eventsServiceProxy;
        this.watchdog = watchdog;
        // Field initializers run before the constructor body, so submitData is already set when it
        // is registered here.
        this.watchdog.addOnDoWorkHandler(submitData);
        this.log = log;
        this.errorsManager = errorsManager;
    }

    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    private AtomicBoolean isSending = new AtomicBoolean(false);
    private ErrorsManager errorsManager;
    private int waitForAllDataToBeSentLogsCounter = 0;
    private IQueueSenderEvents eventListener;
    private final int RETRY_DELAY_IN_MILLISECONDS = 5000;
    /**
     * Pauses of 5 s before the single shutdown retry and 2 s before a normal requeue.
     */
    private final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;

    public void shutdown() {
        log.info("EventQueueSender.shutdown - Flushing events and sending all data. ");
        // Set before the final drain, so a batch that fails in it is retried once instead of
        // requeued.
        isShuttingDown.set(true);
        watchdog.stop();
        watchdog.shutdown();
        // Runs on the calling thread; if another drain is in progress, this returns at once and
        // the wait below covers that drain.
        submitData.execute();

        waitForAllDataToBeSentBeforeShutdown();
    }

    // Polls until the sending thread is done; stops waiting if interrupted.
    private void waitForAllDataToBeSentBeforeShutdown() {
        while (true) {

            if (isSending.get() == false) {
                log.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
                return;
            }
            try {
                // With 100 ms sleeps, logging on every tenth pass gives about one message per
                // second.
                if (waitForAllDataToBeSentLogsCounter % 10 == 0) {
                    log.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
                }
                waitForAllDataToBeSentLogsCounter++;


                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupted wait returns at once, even if a drain is still running.
                ErrorsManager.getInstance().setLastErrorAsString(e);
                return;
            }
        }
    }

    public void start() {
        log.info("EventQueueSender started.");
        watchdog.start();
    }

    public void send() {
        submitData.execute();
    }

    private Procedure submitData = new Procedure() {
        @Override
        public void execute() {


            // If already sending, do nothing.
            boolean isAlreadySending = isSending.getAndSet(true);

            // getAndSet is atomic, so only the caller that flipped the flag from false proceeds;
            // the others return here.
            if (isAlreadySending) {
                log.info("Already sending. No need to send another set of items.");
                return; // Nothing to do here.
            }

            try {
                // Keep sending while there is something to send.
                while (true) {

                    // Each pass takes the whole queue, and the loop ends only when a pass finds it
                    // empty, so requeued events come back on the next pass.
                    List<BaseEvent> events = eventsQueue.getQueueContentsAndEmptyQueue();

                    if (events == null || events.size() == 0) {
                        log.info("submitData. Nothing to send - queue is empty.");
                        return; // Nothing to do here.
                    }

                    boolean sendSucceeded = eventsServiceProxy.submitEvents(events);

                    // If failed, re-queue.
                    if (!sendSucceeded) {

                        // With a full queue, the failed batch is dropped and the drain ends,
                        // leaving later events for the next run.
                        if (eventsQueue.isQueueFull()) {
                            log.error("The queue is full -- dropping events after a failed submission");
                            return;
                        }
                        if (!isShuttingDown.get()) {
                            log.error("Waiting {} milliseconds and then re-queuing events after failed submission", REQUEUE_DELAY_IN_MILLISECONDS);
                            sleep(REQUEUE_DELAY_IN_MILLISECONDS);
                            eventsQueue.requeueEvents(events);
                        }
                        else {
                            log.error("Not re-queuing events after failed submissions -- system is in the process of shutting down. Waiting {} milliseconds and then trying to send the same events one last time.", RETRY_DELAY_IN_MILLISECONDS);
                            sleep(RETRY_DELAY_IN_MILLISECONDS);
                            // After this last attempt the batch is not requeued; if it fails, the
                            // listener is told and the loop moves on.
                            sendSucceeded = eventsServiceProxy.submitEvents(events);
                            if (!sendSucceeded){
                                fireFailedToSendDataDuringShutdown();
                            }
                        }
                    }
                }
            } finally {
                // Cleared on every exit, including returns and exceptions, so later drains and the
                // shutdown wait are not blocked.
                isSending.set(false);
            }
        }
    };

    /**
     * An interruption ends the pause early; it is logged and recorded, and the caller carries on.
     */
    private void sleep(int duration) {
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            log.error("Thread.sleep failed. Error:", e);
            errorsManager.setLastErrorAsString(e);
        }
    }

    public IQueueSenderEvents getEventListener() {
        return eventListener;
    }

    public void setEventListener(IQueueSenderEvents eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Skips a missing listener and logs any exception the listener throws, so that exception can't
     * break the drain loop.
     */
    private void fireFailedToSendDataDuringShutdown() {
        try{
            if (eventListener != null)
            {
                eventListener.onFailedToSendDataDuringShutdown();
            }
        }
        catch(Exception e)
        {
            log.error("Error in 'onFailedToSendDataDuringShutdown' event. Error: ", e);
        }
    }

    public void onConfigurationChanged(ConfigurationData configurationData) {
        eventsServiceProxy.onConfigurationChanged(configurationData);
    };
}
