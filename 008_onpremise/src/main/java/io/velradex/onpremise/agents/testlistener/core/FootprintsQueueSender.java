/*
 * Sends queued test execution footprints to the footprints service in chunks. When the base sender
 * calls sendData, the preprocessor builds the list, the chunks processor splits it, and the chunk
 * procedure installed by the constructor submits each chunk through the service proxy. Chunks the
 * proxy rejects go to handleSendFailure, as does the whole prepared list when an error escapes. On
 * shutdown, resent data goes to the proxy in a single call without chunking.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.datachunks.ChunkProcedure;
import io.velradex.onpremise.agents.commons.datachunks.ChunksProcessor;
import io.velradex.onpremise.agents.commons.datachunks.ISizable;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.testlistener.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.testlistener.core.queues.QueueSender;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.v5.FootprintsSendPreprocessor;
import io.velradex.onpremise.agents.testlistener.service.proxy.footprints.v5.FootprintsServiceProxy;

import java.util.List;

public class FootprintsQueueSender extends QueueSender<TestExecutionFootprints, FootprintsQueue, FootprintsServiceProxy> {
  
	private static Logger LOG = LogFactory.getLogger(FootprintsQueueSender.class);
	
	public static final String FOOTPRINTS_ITEM = "footprints";
	
	private ChunksProcessor chunksProcessor; 
	private FootprintsSendPreprocessor footprintsSendPreprocessor;
	

	public FootprintsQueueSender(FootprintsQueue footprintsQueue, FootprintsServiceProxy footprintsServiceProxy, Watchdog watchdog,
			ChunksProcessor chunksProcessor) {
		super(footprintsQueue, footprintsServiceProxy, watchdog, FOOTPRINTS_ITEM,
				AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR);
		
		this.chunksProcessor = chunksProcessor;
		// The chunk procedure is installed here, so the chunks processor can submit chunks before
		// sendData is ever called.
		initChunkProcedure();
	}
	
	public void setFootprintsSendPreprocessor(FootprintsSendPreprocessor footprintsSendPreprocessor) {
		this.footprintsSendPreprocessor = footprintsSendPreprocessor;
	}

	@Override
	protected void sendData() {
		// Until the setter supplies a preprocessor, nothing is sent and nothing is passed to
		// failure handling.
		if (footprintsSendPreprocessor == null) {
			LOG.error("Footprints cannot be prepared since footprintsSendVisitor='null'");
			return;
		}
		
		List<TestExecutionFootprints> footprints = null;
		try {
			footprints = footprintsSendPreprocessor.prepareFootprints();
			if (footprints.size() == 0) {
				LOG.info("Nothing to send - footprints list is empty");
				return;
			}
			
			LOG.debug("Going to send {} footprints", footprints.size());
			// Each chunk produced here goes through the procedure from initChunkProcedure. The
			// return value is used only as the chunk count for the log.
			int numberOfChunks = chunksProcessor.processAsChunks(footprints);
			LOG.info("{} chunks of footprints were sent", numberOfChunks);
		}
		catch(Throwable e) {
			LOG.error("Footprints send failed with error:", e);
			// If preparation itself threw, footprints is still null and nothing is handed on.
			// Otherwise the whole prepared list goes to failure handling.
			if (footprints != null && !footprints.isEmpty()) {
				handleSendFailure(footprints);
			}
		}
	}
	
	@Override
	protected void resendDataOnShutdown(List<TestExecutionFootprints> footprints) {
		getServiceProxy().submitFootprints(footprints, getDataSendMonitor());
	}
	
	private void initChunkProcedure() {
		ChunkProcedure chunkProc = new ChunkProcedure() {
            @Override
            @SuppressWarnings("unchecked")
			public void process(List<ISizable> chunk) {
            	if (chunk == null) {
            		LOG.info("Chunk is 'null', nothing to send");
            		return;
            	}
            	
            	// The double cast through List<?> is needed because List<ISizable> cannot be cast
            	// directly. It holds because sendData feeds the processor only footprints lists.
            	List<TestExecutionFootprints> footprintsChunk = (List<TestExecutionFootprints> ) (List<?>) chunk;
            	boolean sendSucceeded = getServiceProxy().submitFootprints(footprintsChunk, getDataSendMonitor());
            	if (!sendSucceeded) {
            		// Only the rejected chunk is handed on, so chunks already accepted are not
            		// passed to failure handling here.
            		handleSendFailure(footprintsChunk);
            	}
            }
        };
        
        chunksProcessor.setChunkProcedure(chunkProc);
	}

}
