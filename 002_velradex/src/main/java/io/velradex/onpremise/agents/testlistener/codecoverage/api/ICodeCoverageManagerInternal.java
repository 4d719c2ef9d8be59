/*
 * Extends the public coverage interface with registration and hit reporting. addMethod and addFile
 * return runtime ids that are the indices later passed to _reportMethodHit and _reportLineHit.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import io.velradex.onpremise.agents.java.agent.core.entities.ThreadSafeMethodData;

import java.util.Map;

public interface ICodeCoverageManagerInternal extends ICodeCoverageManager{

    @Override
    Map<Long, FootprintsChunk> getAllFootprintsAndClear();

    @Override
    Map<Long, LineFootprintsChunk> getAllLineFootprintsAndClear();

    @Override
    FootprintsChunk getFootprintsAndClear();

    @Override
    LineFootprintsChunk getLineFootprintsAndClear();

    @Override
    void clearFootprintsByThreadId(long threadId);

    int addMethod(ThreadSafeMethodData methodData);

    int addFile(String fileName);

    ThreadSafeMethodData[] getMethodData();

    void _reportMethodHit(int runtimeMethodId);

    void _reportLineHit(int runtimeFileindex, int number);
}
