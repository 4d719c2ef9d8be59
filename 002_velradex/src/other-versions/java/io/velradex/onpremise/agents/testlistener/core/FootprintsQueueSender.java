/*
 * Ships collected footprints to the service in repeated passes. The watchdog, or send(), runs
 * submitData, which takes the pending footprints from the FootprintsSendPreprocessor and hands
 * them to ChunksProcessor; that calls chunkProcessor per chunk, which submits through
 * FootprintsServiceProxy. The isSending flag lets one pass run at a time, and shutdown waits on it
 * around a final pass on the caller's thread. A failed submission is re-queued after a delay, or
 * during shutdown retried once directly.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.datachunks.ChunksProcessor;
import io.velradex.onpremise.agents.commons.datachunks.IChunkProcessor;
import io.velradex.onpremise.agents.commons.datachunks.ISizable;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ThreadUtils;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.ExecutionFootprints;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.config.IConfigurationListener;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.FootprintsSendPreprocessor;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.FootprintsServiceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends footprints to the footprints storage.
 * The watchdog runs a procedure that prepares the footprints and sends them chunk by chunk.
 */
public class FootprintsQueueSender implements IConfigurationListener {

	private static Logger LOG = LogFactory.getLogger(FootprintsQueueSender.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

	private ChunksProcessor chunksProcessor;
	private FootprintsQueue footprintsQueue;
	private FootprintsServiceProxy footprintsServiceProxy;
	private Watchdog watchdog;
	/**
	 * Set first in shutdown so any failure after that point takes the one-retry path in
	 * handleSendFailure instead of re-queuing.
	 */
	private AtomicBoolean isShuttingDown = new AtomicBoolean(false);
	/**
	 * True while a pass runs; set atomically in shouldAbortSending and cleared in that pass's
	 * finally block.
	 */
	private AtomicBoolean isSending = new AtomicBoolean(false);
	private ErrorsManager errorsManager;
	private int waitForAllDataToBeSentLogsCounter = 0;
	private FootprintsSendPreprocessor footprintsSendPreprocessor;

	private final int RETRY_DELAY_IN_MILLISECONDS = 5000;
	private final int REQUEUE_DELAY_IN_MILLISECONDS = 2000;

	public FootprintsQueueSender(FootprintsQueue footprintsQueue, FootprintsServiceProxy footprintsServiceProxy,
								 Watchdog watchdog, ChunksProcessor chunksProcessor, ErrorsManager errorsManager) {
		this.footprintsQueue = footprintsQueue;
		this.footprintsServiceProxy = footprintsServiceProxy;
		this.watchdog = watchdog;
		// submitData is a field initializer, and those run before the constructor body, so the
		// handler passed here is not null.
		this.watchdog.addOnDoWorkHandler(this.submitData);
		this.chunksProcessor = chunksProcessor;
		this.errorsManager = errorsManager;
	}

	public void shutdown() {

		LOG.info("FootprintsQueueSender.shutdown - Flushing footprints and sending all data. ");
		this.isShuttingDown.set(true);
		this.watchdog.stop();
		// The final flush runs on the caller's thread. A watchdog send still in flight is waited
		// for first, so the flush prepares everything gathered since that pass started.
		waitForAllDataToBeSentBeforeShutdown();
		submitData.execute();
		// A pass started through send() by another thread during the flush makes the flush return
		// early, so this second wait covers that pass.
		waitForAllDataToBeSentBeforeShutdown();
	}

	private void waitForAllDataToBeSentBeforeShutdown() {
		while (true) {
			if (!isSending.get()) {
				LOG.info("waitForAllDataToBeSentBeforeShutdown - No need to wait since the sending thread is done.");
				break;
			}

			// Polls every 100 ms and logs on every tenth poll, about once a second; the counter is
			// never reset, so the cadence carries across calls.
			if (waitForAllDataToBeSentLogsCounter % 10 == 0) {
				LOG.info("waitForAllDataToBeSentBeforeShutdown - Sending previous data. Wait and loop.");
			}
			waitForAllDataToBeSentLogsCounter++;
			ThreadUtils.sleepMillis(100);
		}
	}

	public void start() {
		LOG.info("FootprintsQueueSender started.");
		// Must come before watchdog.start so the first pass already has a chunk target.
		this.chunksProcessor.setChunkProcessor(this.chunkProcessor);
		this.watchdog.start();
	}

	public void send() {
		this.submitData.execute();
	}

	private Procedure submitData = new Procedure() {
		     public void execute() {
			     // Returning before the try keeps the finally block from clearing the flag that
			     // the running pass owns.
			     if (this.shouldAbortSending()) return;

			     List<ExecutionFootprints> footprints = null;

			     try {
				     footprints =  this.prepareFootprints();
				     if (footprints.size() == 0) {
					     LOG.info("Nothing to send - footprints list is empty");
					     // This return still runs the finally block, so the flag is cleared.
					     return;
				     }

				     LOG.debug("Going to send {} footprints", footprints.size());
				     // Each chunk's failure is handled in chunkProcessor; the returned count is
				     // only logged.
				     int numberOfChunks = chunksProcessor.processAsChunks(footprints);
				     LOG.info("{} chunks of footprints were sent", numberOfChunks);

			     } catch (Throwable e) {
				     LOG.error("Footprints send failed with error:", e);

				     if (footprints != null && !footprints.isEmpty()) {
					     handleSendFailure(footprints);
				     }

			     } finally {
				     isSending.set(false);
			     }
		     }

			 private List<ExecutionFootprints> prepareFootprints() {
			 	if(footprintsSendPreprocessor != null){
			 		return footprintsSendPreprocessor.prepareFootprints();
				}else {
			 		LOG.error("Footprints cannot be prepared since footprintsSendVisitor='null'");
				}
				// Without a preprocessor the pass sees an empty list and ends as nothing to send.
				return new ArrayList<>();
			 }

			 private boolean shouldAbortSending() {
			     // getAndSet makes check and set one atomic step: of two concurrent passes only
			     // the one that reads false goes on.
			     boolean isAlreadySending = isSending.getAndSet(true);
			     if (isAlreadySending) {
				     LOG.info("Already sending. No need to send another set of items.");
				     return true;
			     }

			     return false;
		     }
	     };


	protected void handleSendFailure(List<ExecutionFootprints> footpintsChunk) {

		// A full queue drops the footprints outright, whether or not shutdown has started.
		if (footprintsQueue.isQueueFull()) {
			LOG.error("The queue is full - dropping footprints after a failed submission");
			return;
		}

		if (!isShuttingDown.get()) {
			LOG.error("Waiting {} milliseconds and then re-queuing footprints after failed submission", REQUEUE_DELAY_IN_MILLISECONDS);
			// Sleeps on the sending thread, so isSending stays true and a concurrent shutdown wait
			// lasts through this delay.
			ThreadUtils.sleepMillis(REQUEUE_DELAY_IN_MILLISECONDS);
			footprintsQueue.requeueFootprints(footpintsChunk);

		} else {
			LOG.error("Not re-queuing footprints after failed submissions -- system is in the process of shutting down. " +
					"Waiting {} seconds and then trying to send the same footprints one last time.", RETRY_DELAY_IN_MILLISECONDS);

			ThreadUtils.sleepMillis(RETRY_DELAY_IN_MILLISECONDS);
			// One last attempt; if it fails too, the footprints are only logged as lost and not
			// kept.
			boolean sendSucceeded = footprintsServiceProxy.submitFootprints(footpintsChunk);
			if (!sendSucceeded) {
				String errorMsg = "Failed to send footprints during shutdown.";
				CONSOLE_LOG.error("Failed to send footprints during shutdown.");
				LOG.error("Failed to send footprints during shutdown.");
			}
		}
	}

	private IChunkProcessor chunkProcessor = new IChunkProcessor() {
			@Override
			public void process(List<ISizable> chunk) {
				if (chunk == null) {
					LOG.info("Chunk is 'null', nothing to send");
					return;
				}

				// Unchecked cast through the raw List; it holds while ChunksProcessor passes back
				// the ExecutionFootprints it was given.
				List<ExecutionFootprints> footprintsChunk = (List<ExecutionFootprints>)(List) chunk;
				boolean sendSucceeded = footprintsServiceProxy.submitFootprints(footprintsChunk);
				if (!sendSucceeded) {
					handleSendFailure(footprintsChunk);
				}

			}
	};

		/**
	 * Sets the visitor to perform the preprocess for footprints before sending them to SL
	 */
	public void setFootprintsSendPreprocessor(FootprintsSendPreprocessor footprintsSendVisitor) {
		this.footprintsSendPreprocessor = footprintsSendVisitor;
	}

	@Override
	public void onConfigurationChanged(ConfigurationData configuration) {
		// Only the proxy receives the new configuration; nothing else here is rebuilt.
		this.footprintsServiceProxy.onConfigurationChanged(configuration);
	}
}
