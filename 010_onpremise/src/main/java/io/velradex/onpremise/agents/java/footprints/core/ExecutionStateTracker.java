/*
 * Keeps the last execution reported by the active execution tracker and compares each poll with
 * it, so listeners hear only transitions and not every poll. The constructor registers this object
 * as the tracker's listener, and start and stop pass straight through to the tracker. Both
 * callbacks are synchronized, so a found poll and a not-found poll on different threads cannot
 * interleave their reads and writes of currentExecution. Listener callbacks run while that lock is
 * held.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the polls of the active execution tracker (found / not found) into the changes of the
 * execution state: opened, changed (another execution or another state), closed.
 */
public class ExecutionStateTracker implements ActiveExecutionListener {

    private static final Logger LOG = LogFactory.getLogger(ExecutionStateTracker.class);

    private final ActiveExecutionTracker activeExecutionTracker;
    private final List<ExecutionStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null means no execution is open, so the next found poll opens one rather than changing one.
     */
    private ExecutionData currentExecution;

    public ExecutionStateTracker(ActiveExecutionTracker activeExecutionTracker) {
        this.activeExecutionTracker = activeExecutionTracker;
        this.activeExecutionTracker.addListener(this);
    }

    public void addExecutionStateListener(ExecutionStateListener listener) {
        listeners.add(listener);
    }

    public void start() {
        activeExecutionTracker.start();
    }

    public void stop() {
        activeExecutionTracker.shutDown();
    }

    @Override
    public synchronized void onExecutionFound(ExecutionData executionData) {
        // Captured before the update so the listener lambdas below receive the value that was
        // replaced.
        ExecutionData previous = currentExecution;
        if (previous == null) {
            currentExecution = executionData;
            LOG.info("Execution opened: {}", executionData);
            listeners.forEach(l -> l.onExecutionOpened(executionData));
        } else if (!previous.isStateEqual(executionData)) {
            currentExecution = executionData;
            LOG.info("Execution changed from {} to {}", previous, executionData);
            listeners.forEach(l -> l.onExecutionChanged(previous, executionData));
        }
    }

    @Override
    public synchronized void onExecutionNotFound() {
        ExecutionData previous = currentExecution;
        if (previous != null) {
            // Cleared before listeners run, so a found poll after this one is reported as opened,
            // not as changed.
            currentExecution = null;
            LOG.info("Execution closed: {}", previous);
            listeners.forEach(l -> l.onExecutionClosed(previous));
        }
    }
}
