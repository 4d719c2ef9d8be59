package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.internal;

import io.velradex.onpremise.agents.commons.utils.Try;

import java.util.Collections;
import java.util.concurrent.ForkJoinTask;

/**
 * Isolates the usage of the ForkJoin framework: runs a single scanning task and joins its result.
 */
public class ForkJoinTaskExecutor {

    /**
     * Wraps a single task in invokeAll: the task runs inside the pool and its result is joined.
     * Any exception is rethrown by join rather than turned into a Try.
     */
    public Try<Boolean> execute(AbstractScanningRecursiveTask task)
    {
        // With one task, the reduce amounts to combining that task's result with success(true).
        return ForkJoinTask.invokeAll(Collections.singletonList(task))
                .stream()
                .map(ForkJoinTask::join)
                .reduce(Try.success(true), Try::reduce);
    }

}
