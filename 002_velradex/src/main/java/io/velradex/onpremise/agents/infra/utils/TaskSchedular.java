/*
 * Runs one named task on a scheduled executor, either once after a delay or repeatedly, where each
 * repeat is scheduled only after the previous run ends, so runs never overlap and the interval
 * counts from the end of a run. A generation counter guarded by taskLock ties each pending run to
 * the scheduling that created it: cancelTask bumps it, so a run already in progress does not
 * schedule its successor. The isStopping flag makes pending runs skip the task. stop sets that
 * flag, cancels the task and shuts the executor down, so the scheduler cannot be used again
 * afterwards.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Getter;
import lombok.Setter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TaskSchedular {
    /**
     * scheduleTask repeats only when the interval is above zero, so this value, zero or any other
     * negative means a single run.
     */
    private static long SINGLE_EXEC_TASK_INTERVAL = -1;

    public interface Task extends Runnable {
        String getName();
    }
    private static Logger LOG = LogFactory.getLogger(TaskSchedular.class);
    private  @Setter int shutdownAwaitSecs = 60;
    private @Getter ScheduledExecutorService scheduledExecutor;
    private volatile boolean isStopping;
    ScheduledFuture<?> taskFuture = null;
    private final Object taskLock = new Object();
    /**
     * Increased by each cancelTask; a finished run schedules the next one only if the value it
     * captured when it was scheduled still matches.
     */
    private long taskGeneration = 0;

    public static long toMillis(long intervalSec){
        // Example: 30 seconds gives 30000 milliseconds.
        return intervalSec * 1000;
    }

    public TaskSchedular(String threadPoolName){
        // Builds an executor with a single daemon thread named after the pool.
        this(createScheduledExecutorThread(threadPoolName));
    }

    public TaskSchedular(ScheduledExecutorService scheduledExecutor){
        this.scheduledExecutor = scheduledExecutor;
    }

    public void assignTaskForOneExecution(Task task, long delayMS){
        assignTask(task, delayMS, SINGLE_EXEC_TASK_INTERVAL);
        LOG.debug("Task '{}' will run in {} millis", task.getName(), delayMS);
    }

    public void assignTaskForRepeateExecution(Task task, long delayMS, long intervalMS){
        assignTask(task, delayMS, intervalMS);
        LOG.debug("Task '{}' will run repeatly with inteval={} millis, first execution delay={} millis",
                task.getName(), intervalMS, delayMS);
    }

    public void cancelTask(){
        synchronized (taskLock){
            taskGeneration++;
            if (taskFuture != null){
                // false lets a run already in progress finish; the changed generation keeps it
                // from re-scheduling.
                taskFuture.cancel(false);
                taskFuture = null;
                LOG.debug("Task was cancelled");
            }
        }
    }

    /**
     * Shares the instance lock with assignTask, so a stop and a new assignment cannot interleave.
     */
    public synchronized void stop(){
        isStopping = true;
        cancelTask();
        shutdown();
        LOG.info("Schedular was stopped");
    }

    private synchronized void assignTask(final Task task, long delayMS, final long intervalMS){
        // Clearing the flag lets runs that are already pending execute their task again.
        isStopping = false;
        scheduleTask(task, delayMS, intervalMS);
    }

    private void scheduleTask(final Task task, long delayMS, final long intervalMS){
        synchronized (taskLock){
        // Captured under the lock, so the closure below compares against the generation that was
        // current when this run was scheduled.
        final long generation = taskGeneration;
        taskFuture = scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try{
                    // Sets the logging thread context on the executor thread before the task or
                    // any log call runs.
                    LogFactory.getLogManager().setThreadContext();
                    if (isStopping){
                        return;
                    }
                    task.run();
                }catch (Throwable e){
                    LOG.error("Exception occured on task execution:", e);
                }
                if (intervalMS > 0){ //then is a repeating task
                    // Runs even when isStopping caused an early return, unless the task was
                    // cancelled since this run was scheduled.
                    synchronized (taskLock){
                        if (generation == taskGeneration){
                            // Later runs use the interval as their delay: with delay 5000 and
                            // interval 60000, the first run starts after 5 s and each following
                            // run starts 60 s after the previous one ends.
                            scheduleTask(task, intervalMS, intervalMS);
                        }
                    }
                }
            }
        }, delayMS, TimeUnit.MILLISECONDS);
        }
    }

    private void shutdown() {
        try {
            LogFactory.getLogManager().setThreadContext();
            scheduledExecutor.shutdown();
            // Waits up to shutdownAwaitSecs, 60 unless set earlier, for a task that is still
            // running to finish.
            scheduledExecutor.awaitTermination(shutdownAwaitSecs, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            new RuntimeException(e);
        }
    }

    private static ScheduledExecutorService createScheduledExecutorThread(final String threadPoolName){
        ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1,
                new ThreadFactory() {
                    public Thread newThread(Runnable runnable) {
                        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                        thread.setName(threadPoolName);
                        // A daemon thread does not keep the JVM alive once other threads end.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        return scheduledExecutorService;
    }

}
