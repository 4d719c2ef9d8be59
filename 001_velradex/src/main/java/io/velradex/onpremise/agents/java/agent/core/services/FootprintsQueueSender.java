/*
 * Drains the footprints queue and submits its contents in chunks, both periodically through the
 * watchdog and on demand. The constructor registers submitData as the watchdog's work handler.
 * start installs chunkProcessor into the chunks processor and only then starts the watchdog.
 * submitData repeatedly empties the queue and hands each batch to the chunks processor, which
 * calls chunkProcessor per chunk. A failed chunk is re-queued after a delay, dropped when the
 * queue is full, or retried once during shutdown. The isSending flag keeps sends from overlapping,
 * and shutdown stops the watchdog, sends a final time and waits for any sender still running.
 */
package io.velradex.onpremise.agents.java.agent.core.services;

import io.velradex.onpremise.agents.commons.ChunksProcessor;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.IChunkProcessor;
import io.velradex.onpremise.agents.commons.ISizable;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.FootprintsQueue;
import io.velradex.onpremise.agents.java.agent.core.IConfigurationListener;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.FootprintsItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FootprintsQueueSender implements IConfigurationListener{

    private ChunksProcessor chunksProcessor;

    private FootprintsQueue footprintsQueue;

    private FootprintsServiceProxy footprintsServiceProxy;

    private Watchdog watchdog;

    private ILogger log;

    public FootprintsQueueSender(FootprintsQueue footprintsQueue, FootprintsServiceProxy footprintsServiceProxy, Watchdog watchdog, ILogger log,ChunksProcessor chunksProcessor,ErrorsManager errorsManager) {
        this.footprintsQueue = footprintsQueue;
        this.footprintsServiceProxy = footprintsServiceProxy;
        this.watchdog = watchdog;

        // Field initializers run before the constructor body whatever their position in the class,
        // so submitData is already set here.
        watchdog.addOnDoWorkHandler(this.submitData);

        this.log = log;
        this.chunksProcessor = chunksProcessor;
        this.errorsManager = errorsManager;
    }

    /**
     * Once set, failed chunks are no longer re-queued but retried once, since a re-queued item
     * would not be drained again after shutdown.
     */
    private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    private AtomicBoolean isSending = new AtomicBoolean(false);

    private ErrorsManager errorsManager;

    /**
     * Counts wait iterations so only every tenth logs; with the 100 ms sleep that is about one
     * line per second. It is never reset between calls.
     */
    private int waitForAllDataToBeSentLogsCounter = 0;

    private IQueueSenderEvents eventListener;

    /**
     * Delay before the single shutdown-time retry of a failed chunk.
     */
    private final int RETRY_DELAY_IN_MILLISECONDS = 5000;

    /**
     * Pause before putting a failed chunk back into the queue.
     */
    private final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;

    /**
     * The order matters: the shutdown flag is set first so failures in the final send are not
     * re-queued, the watchdog is stopped so no periodic send competes, then a synchronous send
     * runs and the wait covers a send already in progress on another thread.
     */
    public void shutdown() {
        log.info("FootprintsQueueSender.shutdown - Flushing footprints and sending all data. ");

        isShuttingDown.set(true);

        watchdog.stop();

        watchdog.shutdown();

        // If another thread holds isSending, this returns at once and the wait loop below blocks
        // until that thread finishes.
        submitData.execute();

        waitForAllDataToBeSentBeforeShutdown();
    }

    /**
     * Polls every 100 ms with no time limit until isSending is false; an interrupt ends the wait
     * early.
     */
    private void waitForAllDataToBeSentBeforeShutdown()  {

        while(true) {

            if(!(isSending.get())) {
                log.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
                return;
            }

            try {

                if(waitForAllDataToBeSentLogsCounter%10 == 0) {
                    log.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
                }

                waitForAllDataToBeSentLogsCounter++;

                Thread.sleep(100);

            } catch (InterruptedException e) {
                log.error("waitForAllDataToBeSentBeforeShutdown - Thread.sleep() failed with InterruptedException. Error:", e);
                return;
            }

        }

    }

    public void start() {
        log.info("FootprintsQueueSender started.");

        // Installed before the watchdog starts, so the first periodic submitData already has a
        // chunk handler.
        chunksProcessor.setChunkProcessor(chunkProcessor);

        watchdog.start();
    }

    /**
     * Sends on the caller's thread; it returns immediately if another send is in progress.
     */
    public void send() {
        submitData.execute();
    }


    private Procedure submitData = new Procedure() {
        public void execute() {

            // Atomic check-and-set, so that only one caller sends at a time
            // and the finally block resets only the flag this caller set
            boolean isAlreadySending = isSending.getAndSet(true);

            if (isAlreadySending) {
                log.info("Already sending. No need to send another set of items.");
                return;
            }

            try {

                // The listener may prevent sending
                if (eventListener != null && !eventListener.onBeforeSend()) {
                    log.info("Not sending footprints since onBeforeSend() returned 'false'.");
                    return;
                }

                // Repeats because items can arrive while chunks are sent, and it stops only when a
                // drain returns null or empty. Chunks re-queued after a failure come back in the
                // next drain, so a server that keeps failing keeps this loop going with a 2000 ms
                // pause per failed chunk.
                while(true) {
                    List<FootprintsItem> footprints = footprintsQueue.getQueueContentsAndEmptyQueue();

                    if(footprints == null || footprints.size() == 0) {
                        break;
                    }

                    int numberOfChunks = chunksProcessor.processAsChunks(footprints);

                    log.info("Sent {} chunks of footprints.", numberOfChunks);
                }

                log.info("submitData. Nothing to send - queue is empty.");
            }
            finally {
                isSending.set(false);
            }

        }
    };

    private IChunkProcessor chunkProcessor = new IChunkProcessor() {

        @Override
        public void process(List<ISizable> chunk) {

            if(chunk == null) {
                return;
            }

            // The cast goes through List<?> because List<ISizable> cannot be cast straight to
            // List<FootprintsItem>; it is unchecked and rests on the queue holding only
            // FootprintsItem objects.
            List<FootprintsItem> footprintsChunk = (List<FootprintsItem>)(List<?>)chunk;

            boolean sendSucceeded = footprintsServiceProxy.submitFootprints(footprintsChunk);

            if (!sendSucceeded) {

                // When the queue is full the chunk is dropped rather than re-queued, even outside
                // shutdown.
                if (footprintsQueue.isQueueFull()) {
                    log.error("The queue is full -- dropping footprints after a failed submission");
                }

                else if (!isShuttingDown.get()) {
                    log.error("Waiting {} milliseconds and then re-queuing footprints after failed submission", REQUEUE_DELAY_IN_MILLISECONDS);

                    sleep(REQUEUE_DELAY_IN_MILLISECONDS);

                    footprintsQueue.requeueFootprints(footprintsChunk);
                }
                else {
                    // While shutting down, retry once after a delay.
                    // If that fails too, the data is dropped and the listener is notified.

                    log.error("Not re-queuing footprints after failed submissions -- system is in the process of shutting down. Waiting {} seconds and then trying to send the same footprints one last time.", RETRY_DELAY_IN_MILLISECONDS);

                    sleep(RETRY_DELAY_IN_MILLISECONDS);

                    // Second and last attempt; if it also fails the chunk is dropped and only the
                    // listener hears of it.
                    sendSucceeded = footprintsServiceProxy.submitFootprints(footprintsChunk);

                    if(sendSucceeded == false) {
                        fireFailedToSendDataDuringShutdown();
                    }
                }
            }
        }
    };




    /**
     * An interrupt cuts the delay short; it is logged and recorded as the last error, and the
     * caller then goes on to re-queue or retry.
     */
    private void sleep(int duration) {
        try {
            Thread.sleep(duration);
        }
        catch (InterruptedException e) {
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
     * Exceptions from the listener are caught so they cannot escape chunk processing during
     * shutdown.
     */
    private void fireFailedToSendDataDuringShutdown() {
        try {
            if (eventListener != null) {
                eventListener.onFailedToSendDataDuringShutdown();
            }
        }
        catch(Exception e) {
            log.error("Error in 'onFailedToSendDataDuringShutdown' event. Error: ", e);
        }
    }

    @Override
    public void onConfigurationChanged(ConfigurationData configuration) {
        // This class holds no configuration of its own; the change is only forwarded to the
        // footprints proxy.
        footprintsServiceProxy.onConfigurationChanged(configuration);
    }

}
