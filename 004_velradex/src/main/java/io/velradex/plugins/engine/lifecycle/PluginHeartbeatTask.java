/*
 * Sends a ping event through AgentEventsController at a fixed rate on its own daemon scheduler
 * thread. start() and stop() are synchronized and guarded by running, so repeated calls do
 * nothing. A stop followed by a start builds a new executor.
 */
package io.velradex.plugins.engine.lifecycle;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.slf4j.Logger;

public class PluginHeartbeatTask {

    private static final int MIN_INTERVAL_SECONDS = 15;

    private final Logger logger;

    @Getter
    private volatile boolean running = false;

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> scheduledTask;
    private final AgentEventsController eventsController;
    @Getter
    private final int intervalSeconds;

    public PluginHeartbeatTask(int intervalSeconds, AgentEventsController eventsController, Logger logger) {
        // The interval has a floor of 15 seconds: 5 becomes 15, and 120 stays 120.
        this.intervalSeconds = Math.max(intervalSeconds, MIN_INTERVAL_SECONDS);
        this.eventsController = eventsController;
        this.logger = logger;
    }

    public synchronized void start() {
        if (running) {
            return;
        }

        // A daemon thread, so a pending ping does not keep the JVM alive.
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "sl-plugin-ping-task");
            thread.setDaemon(true);
            return thread;
        });

        try {
            // The first ping comes after one full interval, not at once.
            scheduledTask = executor.scheduleAtFixedRate(
                    this::executeTask,
                    intervalSeconds,
                    intervalSeconds,
                    TimeUnit.SECONDS
            );
            running = true;
            logger.info("PluginHeartbeatTask started, interval={}s", intervalSeconds);
        } catch (Exception e) {
            executor.shutdownNow();
            executor = null;
            logger.error("Failed to schedule heartbeat task", e);
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }

        running = false;

        if (scheduledTask != null) {
            // cancel(false) does not interrupt a ping in progress, but shutdownNow below does
            // interrupt it.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }

        if (executor != null) {
            executor.shutdownNow();
            try {
                // Waits up to two seconds for the thread to finish, then drops the executor
                // whether or not it finished; an interrupt is restored on the calling thread.
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }

        logger.info("PluginHeartbeatTask stopped");
    }

    /**
     * Runs on the scheduler thread, once per interval.
     */
    void executeTask() {
        logger.debug("Adding ping event from plugin");
        eventsController.sendPingEvent();
    }
}
