package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import java.util.Map;

/**
 * Collects method and line footprints; the take methods also reset what they return.
 */
public interface ICodeCoverageManager {

    FootprintsChunk getFootprintsAndClear();

    LineFootprintsChunk getLineFootprintsAndClear();

    /**
     * Takes footprints collected for all threads
     */
    Map<Long, FootprintsChunk> getAllFootprintsAndClear();

    /**
     * Takes LINE footprints collected for all threads
     */
    Map<Long, LineFootprintsChunk> getAllLineFootprintsAndClear();

    /**
     * Drops the calling thread's collected footprints without returning them.
     */
    void clearFootprintsForCurrentThread();

    void clearFootprintsByThreadId(long threadId);
}
