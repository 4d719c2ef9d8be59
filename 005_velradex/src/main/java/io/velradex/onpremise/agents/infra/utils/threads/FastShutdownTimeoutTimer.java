package io.velradex.onpremise.agents.infra.utils.threads;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A timeout timer whose stop does not wait for a running expiry task (its scheduler's shutdown
 * wait is zero), so stopping it never blocks the caller.
 */
public abstract class FastShutdownTimeoutTimer extends TimeoutTimer {

    public FastShutdownTimeoutTimer(int expiration) {
        // Without a unit, the expiration is in seconds.
        this(expiration, TimeUnit.SECONDS);
    }

    public FastShutdownTimeoutTimer(int expiration, TimeUnit units) {
        super(expiration, units);
        // A single daemon thread named after the timer, so a pending expiry never keeps the JVM
        // from exiting.
        setSchedular(new TaskScheduler(Executors.newScheduledThreadPool(1, runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName(getName());
            thread.setDaemon(true);
            return thread;
        }), 0));
    }
}
