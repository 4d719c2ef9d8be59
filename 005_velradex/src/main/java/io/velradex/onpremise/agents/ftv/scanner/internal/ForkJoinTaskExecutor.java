/*
 * Runs one scanning task through ForkJoinTask.invokeAll, waits for it, and folds its Try result
 * with Try::reduce, starting from success(true).
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.onpremise.agents.commons.utils.Try;

import java.util.Collections;
import java.util.concurrent.ForkJoinTask;

public class ForkJoinTaskExecutor {
    public Try<Boolean> execute(AbstractScanningRecursiveTask task) {
        return ForkJoinTask.invokeAll(Collections.singletonList(task))
                           .stream()
                           .map(ForkJoinTask::join)
                           .reduce(Try.success(true), Try::reduce);
    }
}
