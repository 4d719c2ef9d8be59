/*
 * Runs a chain of handlers repeatedly on a caller-supplied scheduled executor, starting each run a
 * fixed delay after the previous run finishes. start arms the first run, reset re-arms a full
 * delay, and stop cancels the pending run. The synchronized methods and the running task share
 * workToBeDone to decide which run is current.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.Procedure;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Watchdog {

    private ScheduledExecutorService scheduledExecutor;
    /**
     * delay in milliseconds between scheduled runs of the work handler
     */
    private int timeoutInMilliSeconds;
    /**
     * Handlers are merged into one Procedure by FunctionsChain, and null means no work runs.
     */
    private Procedure onDoWorkHandler;
    /**
     * Volatile because the scheduled task reads it outside the lock.
     */
    private volatile boolean isStopping;

    public Watchdog(ScheduledExecutorService scheduledExecutor, int timeoutInMilliSeconds) {
        this.scheduledExecutor = scheduledExecutor;
        this.timeoutInMilliSeconds = timeoutInMilliSeconds;
    }


    public synchronized void start() {
        isStopping = false;
        scheduleWork();
    }

    public synchronized void stop() {
        isStopping = true;
        abortTimer();
    }

    public synchronized void shutdown() {

        try {
            scheduledExecutor.shutdown();
            scheduledExecutor.awaitTermination(60, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            new RuntimeException(e);
        }
    }

    /**
     * Each call restarts the delay, so with 500 ms and a reset every 200 ms the handlers never
     * fire.
     */
    public synchronized void reset() {

        abortTimer();

        if(isStopping == false)
        {
            scheduleWork();
        }
    }

    public void addOnDoWorkHandler(Procedure handler) {
        onDoWorkHandler = FunctionsChain.combine(onDoWorkHandler, handler);
    }

    public void removeOnDoWorkHandler(Procedure handler) {
        onDoWorkHandler = FunctionsChain.remove(onDoWorkHandler, handler);
    }

    ScheduledFuture<?> workToBeDone = null;
    private void abortTimer() {
        if (workToBeDone != null) {
            // Without interrupt, a handler already running finishes, and it then finds
            // workToBeDone changed and skips rescheduling.
            boolean mayInterruptIfRunning = false;
            workToBeDone.cancel(mayInterruptIfRunning);
            workToBeDone = null;
        }
    }

    private void scheduleWork() {
        // A one-element array lets the task compare itself with its own future, which exists only
        // after schedule returns.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        workToBeDone = self[0] = scheduledExecutor.schedule(new Runnable(){
            @Override
            public void run() {

                if (isStopping) {
                    return;
                }

                onDoWork();
                // Rescheduling after the work means a slow handler lengthens the interval instead
                // of overlapping runs. Only the run still tracked as current schedules the next one;
                // once stopped the lock is left alone, as shutdown holds it while it waits for this run.
                if (!isStopping) {
                    synchronized (Watchdog.this) {
                        if (!isStopping && workToBeDone == self[0]) {
                            scheduleWork();
                        }
                    }
                }
            }
        }, timeoutInMilliSeconds, TimeUnit.MILLISECONDS);
    }

    private void onDoWork() {
        if (onDoWorkHandler != null) {
            onDoWorkHandler.execute();
        }
    }


}
