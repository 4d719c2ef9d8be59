/*
 * Schedules named tasks on a scheduled executor, either once after a delay or repeatedly at a
 * fixed interval, and tracks the most recently assigned task and its future. Repetition is done by
 * hand: each run, when it finishes, schedules the next single-shot execution with intervalMS as
 * its delay, so the gap is measured from the end of one run to the start of the next. The task and
 * future fields are shared between caller threads and the pool thread and are written only under
 * the instance lock. The volatile isStopping flag lets stop and stopNow make queued runs return
 * early before the executor is shut down.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public class TaskScheduler {

    /**
     * A -1 interval marks a one-shot task: the intervalMS > 0 test in the run fails, so the task
     * is cleared instead of rescheduled.
     */
    private static long SINGLE_EXEC_TASK_INTERVAL = -1;

    private static Logger LOG = LogFactory.getLogger(TaskScheduler.class);

    @Setter private int shutdownAwaitSecs = 60;
    @Getter private ScheduledExecutorService scheduledExecutor;
    /**
     * Once set, it is never reset, so a stopped scheduler silently ignores later assignments.
     */
    @Getter private volatile boolean isStopping = false;

    private ScheduledFuture<?> taskFutureExecution = null;
    private Task task = null;

    public static long toMillis(long intervalSec) {
        return intervalSec * 1000;
    }

    /**
     * Uses a single daemon thread, so tasks run one at a time and pending work does not keep the
     * JVM alive.
     */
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

    public boolean hasTaskAssigned() {
        // clearTask nulls both fields together, so this becomes false after a one-shot run
        // completes or after cancellation, which is also what ends a repeat chain.
        return taskFutureExecution != null && task != null;
    }

    public void assignTaskForOneExecution(final Task task, long delayMS) {
        assignTask(task, delayMS, SINGLE_EXEC_TASK_INTERVAL);
        LOG.debug("Task '{}' will run in {} millis", task.getName(), delayMS);
    }

    public void assignTaskForRepeatedExecution(final Task task, long delayAndIntervalMS) {
        // The same value serves as the first delay and the interval; for example, 30000 runs first
        // after 30 s and then 30 s after each run ends.
        assignTaskForRepeatedExecution(task, delayAndIntervalMS, delayAndIntervalMS);
    }

    public void assignTaskForRepeatedExecution(final Task task, long delayMS, final long intervalMS) {
        assignTask(task, delayMS, intervalMS);
        LOG.debug("Task '{}' will run periodically with interval={} millis, first execution delay={} millis", task.getName(), intervalMS, delayMS);
    }

    /**
     * Interrupts a running task if possible, but unlike stop and stopNow it leaves the scheduler
     * usable for new assignments.
     */
    public synchronized void cancelTask() {
        cancelTaskInternal(true);
    }

    /**
     * Stops the scheduler like stopNow(), but without interrupting a running task.
     */
    public synchronized void stop() {
        stopTaskInternal(false);
    }

    /**
     * Stops the scheduler without scheduling new tasks and without executing pending tasks (but with interrupting running tasks if
     * possible).
     */
    public synchronized void stopNow() {
        stopTaskInternal(true);
    }

    private void stopTaskInternal(boolean mayInterruptIfRunning) {
        // The flag is set before cancelling so that a run already in progress sees it after
        // task.run() and does not reschedule itself.
        isStopping = true;
        cancelTaskInternal(mayInterruptIfRunning);
        shutdown();
        LOG.debug("Schedular was stopped");
    }

    private void cancelTaskInternal(boolean mayInterruptIfRunning) {
        if (taskFutureExecution != null) {
            taskFutureExecution.cancel(mayInterruptIfRunning);
            LOG.debug("Task '{}' was cancelled (interrupt flag={})", task.getName(), mayInterruptIfRunning);
            clearTask();
        }
    }

    private synchronized void assignTask(final Task task, long delayMS, final long intervalMS) {
        // task must wait for this thread in order to make changes
        scheduleTask(task, delayMS, intervalMS);
    }

    private void scheduleTask( Task task, final long delayMS, final long intervalMS) {
        if (isStopping) {
            return;
        }

        this.task = task;
        // The executor schedule call is single-shot; periodic behaviour comes from each run
        // re-arming itself at its end.
        this.taskFutureExecution = scheduledExecutor.schedule(new Runnable() {
            @Override
	    public void run() {
                try {
                	LogFactory.getLogManager().setThreadContext();
                    // A run that was already queued checks the flag here, so stopping prevents the
                    // task body from executing.
                    if (isStopping) {
                        return;
                    }
                    // Any Throwable from the task is logged and swallowed, so a failing run does
                    // not break the repeat chain.
                    task.run();
                } catch (Throwable e) {
                    // swallow exception
                    LOG.error("Exception occured on task execution:", e);
                }

                // tryScheduleNextIteration and clearTask run on the pool thread under the lock.
                if (isStopping) {
                    return;
                }
                if (intervalMS > 0) {
                    tryScheduleNextIteration(task, delayMS, intervalMS);
                } else {
                    synchronized (TaskScheduler.this) {
                        // Clears only if no other task was assigned meanwhile, so an older
                        // one-shot finishing does not wipe a newer assignment.
                        if (TaskScheduler.this.task == task) {
                            clearTask();
                        }
                    }
                }
            }
        }, delayMS, TimeUnit.MILLISECONDS);
    }

    private synchronized void tryScheduleNextIteration(Task task, long delayMS, final long intervalMS) {
        // If cancelTask ran in the meantime, the fields are null and the chain ends here.
        if (hasTaskAssigned()) {
            // Every later run waits intervalMS; delayMS only affects the first execution.
            scheduleTask(task, intervalMS, intervalMS);
        }
    }

    private void shutdown() {
        try {
        	LogFactory.getLogManager().setThreadContext();
            scheduledExecutor.shutdown();
            // Waits up to shutdownAwaitSecs, 60 unless configured, for running work to finish.
            scheduledExecutor.awaitTermination(shutdownAwaitSecs, TimeUnit.SECONDS);
            LOG.debug("Shutdown done");
        } catch (InterruptedException e) {
            new RuntimeException(e);
        }
    }

    private void clearTask() {
        taskFutureExecution = null;
        task = null;
    }

    private static ScheduledExecutorService createScheduledExecutorThread(final String threadPoolName) {
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1, new ThreadFactory() {
            @Override
	    public Thread newThread(Runnable runnable) {
                Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                thread.setName(threadPoolName);
                // As a daemon, this thread never blocks JVM exit; every thread from this factory
                // gets the same name, and the pool holds one thread.
                thread.setDaemon(true);
                return thread;
            }
        });
        return scheduledExecutorService;
    }

    /**
     * The name is used in the scheduler's log messages.
     */
    public interface Task extends Runnable {
        String getName();
    }
}
