package io.velradex.onpremise.agents.commons.datachunks;

import java.util.List;

/**
 * Called once per chunk in source order; each chunk is a non-empty run of consecutive items.
 */
public interface ChunkProcedure {
    /**
     * A procedure which executes an action on the given chunk.
     *
     * @param chunk
     */
    void process(List<ISizable> chunk);
}
