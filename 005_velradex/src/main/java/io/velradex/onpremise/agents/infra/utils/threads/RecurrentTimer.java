/*
 * Wraps a subclass-supplied task in its own TaskScheduler so that run() is invoked repeatedly
 * every intervalMillis, with the first run also coming one interval after start(). start, stop,
 * cancel and reload are synchronized on the timer. cancel only drops the scheduled task, so start
 * can follow it. stop shuts the scheduler down for good, after which start only logs a warning.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.interfaces.Cancelable;
import io.velradex.onpremise.agents.infra.interfaces.Reloadable;
import io.velradex.onpremise.agents.infra.interfaces.Startable;
import io.velradex.onpremise.agents.infra.interfaces.Stoppable;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

public abstract class RecurrentTimer implements TaskScheduler.Task, Startable, Stoppable, Cancelable, Reloadable {

    private static Logger LOG = LogFactory.getLogger(RecurrentTimer.class);

    @Getter
    @Setter
    private TaskScheduler schedular;
    @Getter
    private boolean isStarted;
    @Getter
    @Setter
    private long intervalMillis;

    /**
     * Creates new timer with specified interval
     *
     * @param intervalSec starts every intervalSec seconds
     */
    public RecurrentTimer(int intervalSec) {
        this(intervalSec, TimeUnit.SECONDS);
    }

    /**
     * Creates new timer with specified interval
     */
    public RecurrentTimer(int interval, TimeUnit units) {
        // Converts with truncation, so 2 SECONDS gives 2000 while 500 MICROSECONDS gives 0 and is
        // rejected below.
        this.intervalMillis = TimeUnit.MILLISECONDS.convert(interval, units);

        if (intervalMillis < 1) {
            throw new IllegalArgumentException("minimal timeunit - MILLISECONDS");
        }

        // The scheduler thread is named after getName(), which the subclass supplies.
        schedular = new TaskScheduler(getName());
    }


    @Override
    public synchronized void start() {
        if (schedular.isStopping()) {
            LOG.warn("Timer {} could not be started after stop", getName());
            return;
        }

        if (!isStarted) {
            isStarted = true;
            // The interval serves as both the first delay and the period, and it is read at this
            // point, so a changed intervalMillis takes effect only on the next start or reload.
            schedular.assignTaskForRepeatedExecution(this, getIntervalMillis());
            LOG.info("Started timer '{}' with intervalMillis {}", getName(), intervalMillis);
        } else {
            LOG.warn("Timer {} already started", getName());
        }
    }

    @Override
    public synchronized void stop() {
        isStarted = false;
        schedular.stop();
    }

    @Override
    public synchronized void cancel() {
        isStarted = false;
        schedular.cancelTask();
    }

    @Override
    public synchronized void reload() {
        // Cancelling first clears the scheduler's task and isStarted, so start() assigns afresh;
        // after stop() the start() call returns with a warning and nothing runs.
        cancel();
        start();
    }

    public synchronized void updateIntervalAndReload(int interval, TimeUnit timeUnit) {
        // For example, 1 SECONDS is stored as 1000 before reload() applies it to a new schedule.
        setIntervalMillis( timeUnit.toMillis(interval) );

        reload();
    }

    public synchronized void updateIntervalMsAndReload(int intervalMs) {
        updateIntervalAndReload(intervalMs, TimeUnit.MILLISECONDS);
    }
}
