package io.velradex.onpremise.agents.commons.datachunks;

import java.util.List;

/**
 *
 * General interface for process data chunks
 */
public interface IChunkProcessor {

    /**
     * Handles a batch of sizable chunks; the order and size limits are set by whoever calls it.
     */
    void process(List<ISizable> chunks);

}
