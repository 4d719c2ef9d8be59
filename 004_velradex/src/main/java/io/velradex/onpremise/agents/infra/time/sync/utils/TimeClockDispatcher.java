/*
 * Runs a repeating clock-sync task that asks a TimeClockServiceHandler for the server time, keeps
 * the result as a TimeSyncStatus, and lets callers read the corrected time or the offset.
 * getInstance builds the shared dispatcher with its own TaskScheduler, and enableTimeClock or
 * rescheduleRun starts or cancels the repeated task. The scheduler calls run, which calls doSync.
 * doSync writes timeSyncStatus and syncDone, and getOffsetMs and getTimeClock read them. stop ends
 * the scheduler and sets isShuttingDown, and after that start schedules nothing.
 */
package io.velradex.onpremise.agents.infra.time.sync.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncResponse;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncStatus;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
public class TimeClockDispatcher implements TaskScheduler.Task {



    /**
     * Default repeat interval in seconds; start multiplies it by 1000, so 1800 becomes 1800000 ms
     * between syncs.
     */
    public static final int TIME_SYNC_INTERVAL_SEC = 1800;
    private static String TIME_SYNC_COCKPIT_WARNING_MSG = "Agent is not synchronized with the TimeSync Server";

    private static final Logger LOG = LogFactory.getLogger(TimeClockDispatcher.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String TIME_SYNCHRONIZER_THREAD = "sl-time-synchronizer";

    private String server;

    private String proxyConfig;

    private int timerIntervalSec = TIME_SYNC_INTERVAL_SEC;
    private boolean syncDone;

    private final TaskScheduler taskScheduler;
    /**
     * Set by stop and not cleared anywhere in this class, so once set it keeps start from
     * scheduling again.
     */
    private final AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    private TimeSyncStatus timeSyncStatus;
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static TimeClockDispatcher INSTANCE = null;

    private String agentId;
    private boolean enabled = false;
    private TimeClockServiceHandler timeClockServiceProxy;

    /**
     * Lets stopOrStart start only when no task is scheduled and cancel only when one is.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public String getName() {
        return TIME_SYNCHRONIZER_THREAD;
    }

    public TimeSyncStatus getTimeSyncStatus() {
        return timeSyncStatus;
    }

    public boolean isSyncDone() {
        return syncDone;
    }

    public void enableTimeClock(boolean enable) {
        stopOrStart(enable);
    }

    /**
     * The enabled flag is stored before acting, so getOffsetMs and getTimeClock log their errors
     * only while sync is enabled.
     */
    private void stopOrStart(boolean enable) {
        setEnabled(enable);
        if (enable)
        {
            if(!isRunning.get())
                start();
        }
        else {
            if(isRunning.get())
                cancelRun();
        }
    }



    private TimeClockDispatcher(String agentId, TimeClockServiceHandler timeClockServiceProxy, TaskScheduler taskScheduler) {
        this.agentId = agentId;
        this.taskScheduler = taskScheduler;
        this.timeClockServiceProxy = timeClockServiceProxy;
    }

    /**
     * Once the instance exists, the agentId and proxy passed on later calls are ignored.
     */
    public static TimeClockDispatcher getInstance (String agentId, TimeClockServiceHandler timeClockServiceProxy) {
        if (null == INSTANCE) {
            INSTANCE = new TimeClockDispatcher(agentId, timeClockServiceProxy, new TaskScheduler(TIME_SYNCHRONIZER_THREAD));
        }
        return INSTANCE;
    }

    /**
     * A null response replaces the status with a failed one holding local time and zero offset. An
     * exception keeps an earlier status's time and offset but marks it failed. Either way syncDone
     * becomes true after any attempt, successful or not.
     */
    private synchronized void doSync() {
        final String TIME_CLOCK_SYNC_FMT ="Time clock sync at [%d]";

        long currTimestampMs = System.currentTimeMillis();
        LOG.info(String.format(TIME_CLOCK_SYNC_FMT + " ...", currTimestampMs));

        try {
            TimeSyncResponse response = timeClockServiceProxy.getTimeClockRequest(currTimestampMs);
            if (response != null) {
                LOG.debug(String.format(TIME_CLOCK_SYNC_FMT + " succeeded.", currTimestampMs));
                timeSyncStatus = new TimeSyncStatus(response.getYourTime(), response.getOffset(), true);
            } else {
                LOG.warn(String.format(TIME_CLOCK_SYNC_FMT + " did not succeed.", currTimestampMs));
                timeSyncStatus = new TimeSyncStatus(currTimestampMs, 0, false);
            }
        } catch (Exception ex) {
            LOG.error(String.format(TIME_CLOCK_SYNC_FMT + " did not succeed; Error.:", currTimestampMs), ex);

            // Creates a status on a first failure so setSuccess has an object to act on.
            if (null == timeSyncStatus) {
                timeSyncStatus = new TimeSyncStatus(currTimestampMs, 0, false);
            }
            timeSyncStatus.setSuccess(false);
        }
        this.syncDone = true;
    }

    public void rescheduleRun() {
        // Cancels first, so stopOrStart sees isRunning as false and restarts only if the
        // dispatcher is still enabled.
        this.cancelRun();
        this.stopOrStart(this.isEnabled());
    }

    /**
     * Cancels the scheduled sync but keeps the scheduler, so start() can schedule it again;
     * stop() ends the scheduler for good.
     */
    private void cancelRun() {
        taskScheduler.cancelTask();
        isRunning.set(false);
    }

    /**
     * Both values are in milliseconds: delayMS is the wait before the first run and interval is
     * the period between runs.
     */
    protected void scheduleRun(int delayMS, int interval) {
        taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
    }

    @Override
    public void run() {
        doSync();
    }

    public void start() {
        // Does nothing after stop, or when the scheduler already holds a task, so a repeated start
        // adds no second task. When it does schedule, the first sync runs with zero delay.
        if (!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {
            int timerIntervalMs = getTimerIntervalSec() * 1000;
            scheduleRun(0, timerIntervalMs);
            isRunning.set(true);
            LOG.info("Time Clock synchronization is scheduled with interval " + timerIntervalMs + " [ms]");
        }
    }

    public void stop() {
        if (isRunning.get()) {
            taskScheduler.stop();
            isShuttingDown.set(true);
            isRunning.set(false);
        }
    }

    /**
     * Returns 0 until a sync succeeds, and also returns 0 after a failure instead of the last
     * offset.
     */
    public long getOffsetMs() {
        long offset = 0;

        if (null == timeSyncStatus) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus=='null'");
            }
            return offset;
        }
        if (!timeSyncStatus.isSuccess()) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus.isSuccess=='false'");
            }
            return offset;
        }
        LOG.debug("Offset: " + timeSyncStatus.getLastOffset());
        return timeSyncStatus.getLastOffset();
    }

    /**
     * Adds the last successful offset to local time; for example, local 1000000 with offset -250
     * gives 999750. With no status or a failed one, it returns plain local time.
     */
    public long getTimeClock() {
        long currentTime = System.currentTimeMillis();

        if (null == timeSyncStatus) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus=='null'");
            }
            return currentTime;
        }
        if (!timeSyncStatus.isSuccess()) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus.isSuccess=='false'");
            }
            return currentTime;
        }

        LOG.info("Current time: " + currentTime + " Offset: " + timeSyncStatus.getLastOffset());
        return currentTime + timeSyncStatus.getLastOffset();
    }

    /**
     * Appends the caller's reason to the fixed warning text.
     */
    public static String createCockpitMessage(String reason) {
        return TIME_SYNC_COCKPIT_WARNING_MSG + ", reason: " + reason;
    }

}
