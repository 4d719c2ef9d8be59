/*
 * Holds at most one task at a time and runs it on a ScheduledExecutorService, either the one given
 * or, from the name constructor, a single daemon thread. Every run is a one-shot schedule;
 * periodic tasks reschedule themselves after each run finishes, so the period counts from the end
 * of one run to the start of the next. The task and taskFutureExecution fields describe the
 * current assignment and are cleared on cancel or after a single run. Once stop or stopNow sets
 * isStopping, new assignments are ignored, pending runs return early and the executor is shut
 * down.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

/**
 * This class manage schedulable task, it allow to schedule one or periodically invoked tasks
 */
public class TaskScheduler {

    /**
     * A negative interval marks a one-shot assignment; a run clears the task instead of
     * rescheduling when intervalMS is not above zero.
     */
    static private long SINGLE_EXEC_TASK_INTERVAL = -1;
    static private Logger LOG = LogFactory.getLogger(TaskScheduler.class);

    /**
     * Number of seconds stop() waits for running work to end after shutting down the executor.
     */
    @Setter
    private int shutdownAwaitSecs = 60;

    @Getter
    private ScheduledExecutorService scheduledExecutor;

    // indicates the life-cycle of this instance
    @Getter
    private volatile boolean isStopping = false;
    /**
     * The future of the pending run and its task; both are null when nothing is assigned.
     */
    private ScheduledFuture<?> taskFutureExecution = null;
    private Task task = null;


    public static long toMillis(long intervalSec) {
        // For example, 3 gives 3000.
        return intervalSec * 1000;
    }

    public TaskScheduler(String threadPoolName) {
        this(createScheduledExecutorThread(threadPoolName));
    }

    public TaskScheduler(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public TaskScheduler(ScheduledExecutorService scheduledExecutor, int shutdownAwaitSecs) {
        this(scheduledExecutor);
        this.shutdownAwaitSecs = shutdownAwaitSecs;
    }

    /**
     * Checks if there is a scheduled task
     * @return true - if there is a scheduled task that was not run and not cancelled
     */
    public boolean hasTaskAssigned() {
        return taskFutureExecution != null && task != null;
    }

    public void assignTaskForOneExecution(Task task, long delayMS) {
        assignTask(task, delayMS, SINGLE_EXEC_TASK_INTERVAL);

        LOG.debug("Task '{}' will run in {} millis", task.getName(), delayMS);
    }

    public void assignTaskForRepeatedExecution(Task task, long delayAndIntervalMS) {
        // The first run comes one interval after assignment, e.g. at 500 ms and then every 500 ms
        // after each run ends.
        assignTaskForRepeatedExecution(task, delayAndIntervalMS, delayAndIntervalMS);
    }

    public void assignTaskForRepeatedExecution(Task task, long delayMS, long intervalMS) {
        assignTask(task, delayMS, intervalMS);

        LOG.debug("Task '{}' will run periodically with interval={} millis, first execution delay={} millis",
                task.getName(), intervalMS, delayMS);
    }

    public synchronized void cancelTask() {
        cancelTaskInternal(true);
    }

    /**
     * Stops all tasks and shutdowns executor. Executor will be in stopping state,
     * all next tasks would be ignored
     */
    public synchronized void stop() {
        // Pending runs are cancelled without interrupting one already running; stopNow interrupts
        // it instead.
        boolean mayInterruptIfRunning = false;
        stopTaskInternal(mayInterruptIfRunning);
    }

    public synchronized  void stopNow() {
        boolean mayInterruptIfRunning = true;
        stopTaskInternal(mayInterruptIfRunning);
    }

    private void stopTaskInternal( boolean mayInterruptIfRunning ) {
        // Set first so that a run firing during shutdown returns before calling the task and does
        // not reschedule.
        isStopping = true;

        cancelTaskInternal(mayInterruptIfRunning);

        shutdown();

        LOG.debug("Schedular was stopped");
    }

    private void cancelTaskInternal( boolean mayInterruptIfRunning ) {
        if (taskFutureExecution != null) {
            taskFutureExecution.cancel(mayInterruptIfRunning);
            LOG.debug("Task '{}' was cancelled (interrupt flag={})", task.getName(), mayInterruptIfRunning);
            // Clearing makes hasTaskAssigned false, which also keeps a run already in progress
            // from scheduling its next iteration.
            clearTask();
        }
    }

    private synchronized void assignTask(Task task, long delayMS, long intervalMS) {
        scheduleTask(task, delayMS, intervalMS);
    }

    private void scheduleTask(Task task, long delayMS, long intervalMS) {
        // After stop, the assignment is dropped without notice and the current task stays
        // unchanged.
        if( isStopping ) {
            return;
        }

        this.task = task;

        // A one-element array lets the runnable read the future of its own schedule, which is
        // known only after schedule() returns.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        // Overwriting taskFutureExecution makes any earlier future stale; if that future still
        // fires, its task runs once but fails the identity check and is not rescheduled.
        taskFutureExecution = self[0] = scheduledExecutor.schedule(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 try {
                                                                     LogFactory.getLogManager().setThreadContext();
                                                                     if( isStopping ) {
                                                                         return;
                                                                     }

                                                                     task.run();
                                                                 } catch( Throwable e ) {
                                                                     LOG.error("Exception occured on task execution:", e);
                                                                 }

                                                                 // Once stopping, the lock may be held by stop()
                                                                 // while it waits for this thread to finish.
                                                                 if( isStopping ) {
                                                                     return;
                                                                 }

                                                                 // Periodic runs reschedule, while a one-shot run
                                                                 // clears its assignment; for example, delay 100 with
                                                                 // interval -1 runs once at 100 ms.
                                                                 if (intervalMS > 0) {
                                                                     tryScheduleNextIteration(task, delayMS, intervalMS, self);
                                                                 }
                                                                 else {
                                                                     clearTask();
                                                                 }
                                                             }
                                                         },
                delayMS,
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Synchronized so the check and the reassignment cannot interleave with cancelTask or a new
     * assignment.
     */
    private synchronized void tryScheduleNextIteration(Task task, long delayMS, long intervalMS, ScheduledFuture<?>[] self) {
        // If cancelTask cleared or a new assignment replaced the task while this run was in
        // progress, the run is not rescheduled.
        if (hasTaskAssigned() && taskFutureExecution == self[0]) {
            // Later runs use intervalMS as their delay; the original first delay is not reused.
            scheduleTask(task, intervalMS, intervalMS);
        }
    }

    private void shutdown() {
        try {
            LogFactory.getLogManager().setThreadContext();

            scheduledExecutor.shutdown();
            // Waits at most shutdownAwaitSecs, 60 by default, for a running task to finish.
            scheduledExecutor.awaitTermination(shutdownAwaitSecs, TimeUnit.SECONDS);
            LOG.debug("Shutdown done");
        } catch( InterruptedException e) {
            new RuntimeException(e);
        }
    }

    private synchronized void clearTask() {
        this.taskFutureExecution = null;
        this.task = null;
    }

    private static ScheduledExecutorService createScheduledExecutorThread(final String threadPoolName){
        // One thread serves every run of this scheduler.
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Wraps the default factory only to set the name and the daemon flag, so the
                // thread does not keep the JVM alive.
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName(threadPoolName);
                thread.setDaemon(true);
                return thread;
            }
        });
        return scheduledExecutorService;
    }

    /**
     * Contract for scheduled work: run is the body and getName labels the log lines.
     */
    public interface Task extends Runnable {
        String getName();
    }

}
