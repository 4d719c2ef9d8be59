/*
 * Sends queued footprints to the footprints service in chunks. Each send asks the preprocessor for
 * the list to send, passes it to the chunks processor, and that processor calls the chunk
 * procedure set up in the constructor for each chunk. A failed chunk, or the whole list when an
 * exception escapes, is handed to the base class's failure handling.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.datachunks.ChunkProcedure;
import io.velradex.onpremise.agents.commons.datachunks.ChunksProcessor;
import io.velradex.onpremise.agents.commons.datachunks.ISizable;
import io.velradex.onpremise.agents.commons.queues.QueueSender;
import io.velradex.onpremise.agents.commons.watchdog.Watchdog;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FootprintsQueue;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.TestExecutionFootprints;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.v5.FootprintsSendPreprocessor;
import io.velradex.onpremise.agents.java.footprints.core.v5.FootprintsServiceProxy;
import lombok.Setter;

import java.util.List;

public class FootprintsQueueSender extends QueueSender<TestExecutionFootprints, FootprintsQueue, ConfigurationData, FootprintsServiceProxy> {
    private static Logger LOG = LogFactory.getLogger(FootprintsQueueSender.class);

    public static final String FOOTPRINTS_ITEM = "footprints";

    private ChunksProcessor chunksProcessor;

    @Setter private FootprintsSendPreprocessor footprintsSendPreprocessor;

    public FootprintsQueueSender(FootprintsQueue footprintsQueue,FootprintsServiceProxy footprintsServiceProxy, Watchdog watchdog, ChunksProcessor chunksProcessor) {
        super(footprintsQueue, footprintsServiceProxy, watchdog, FOOTPRINTS_ITEM, AgentEventCode.FOOTPRINTS_SUBMISSION_ERROR);
        this.chunksProcessor = chunksProcessor;
        initChunkProcedure();
    }

    @Override
    protected void sendData()
    {
        // The preprocessor is set by FootprintsManager.start; until then a scheduled send does
        // nothing.
        if(footprintsSendPreprocessor == null){
            LOG.error("Footprints cannot be prepared since footprintsSendVisitor='null'");
            return;
        }

        List<TestExecutionFootprints> footprints = null;

        try
        {
            // The preprocessor empties the queue while building this list, so it is the only copy
            // of the items from here on.
            footprints = footprintsSendPreprocessor.prepareFootprints();

            if (footprints.size() == 0)
            {
                LOG.info("Nothing to send - footprints list is empty");
                return;
            }

            LOG.debug("Going to send {} footprints", footprints.size());

            // The returned count is used only for logging.
            int numberOfChunks = chunksProcessor.processAsChunks(footprints);

            LOG.info("{} chunks of footprints were sent", numberOfChunks);

        }
        catch(Throwable e)
        {
            LOG.error("Footprints send failed with error:" , e);
            // The footprints variable is still null if prepareFootprints itself threw, and then
            // nothing is handed to failure handling.
            if (footprints != null && !footprints.isEmpty())
            {
                handleSendFailure(footprints);
            }
        }
    }

    @Override
    protected void resendDataOnShutdown(List<TestExecutionFootprints> footprints) {
        // On shutdown the list is submitted in a single call without chunking, and the result is
        // ignored.
        getServiceProxy().submitFootprints(footprints, getDataSendMonitor());
    }

    private void initChunkProcedure()
    {
        ChunkProcedure chunkProc = new ChunkProcedure()
        {
            @Override
            public void process(List<ISizable> chunk)
            {
                if (chunk == null)
                {
                    LOG.info("Chunk is 'null', nothing to send");
                    return;
                }

                // The cast through the raw List is needed because the chunks processor works on
                // ISizable items, while the proxy expects TestExecutionFootprints.
                List<TestExecutionFootprints> footprintsChunk = (List<TestExecutionFootprints>) (List) chunk;
                boolean sendSucceeded = getServiceProxy().submitFootprints(footprintsChunk, getDataSendMonitor());
                if (!sendSucceeded)
                {
                    // Only the failed chunk goes to failure handling; chunks that were already
                    // sent are not affected.
                    handleSendFailure(footprintsChunk);
                }
            }
        };

        chunksProcessor.setChunkProcedure(chunkProc);
    }
}
