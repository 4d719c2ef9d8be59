package io.velradex.onpremise.agents.commons.watchdog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Creates watchdogs that repeat their work every interval on a daemon thread of their own, named
 * after the watchdog.
 */
public class WatchDogFactory {

    private WatchDogFactory() {
    }

    /**
     * The first run comes one interval after start.
     */
    public static Watchdog createRepeatedWatchdog(int intervalMSecs, String name) {
        return createRepeatedWatchdog(intervalMSecs, intervalMSecs, name);
    }

    /**
     * delayMSecs is the wait before the first run; intervalMSecs is the wait between later runs.
     */
    public static Watchdog createRepeatedWatchdog(int delayMSecs, int intervalMSecs, String name) {
        // One thread per watchdog, so its runs never overlap.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName(name);
            // A daemon thread does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        });
        return new Watchdog(executor, delayMSecs, intervalMSecs, name);
    }
}
