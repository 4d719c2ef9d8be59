/*
 * Periodically asks a TimeClockServiceHandler for the server time and stores the result in
 * timeSyncStatus, which getOffsetMs and getTimeClock read to correct the local clock. Enabling
 * starts a repeating task on a TaskScheduler with no initial delay, using timerIntervalSec * 1000
 * ms as the interval. Disabling cancels the task but keeps the scheduler, while stop() shuts the
 * scheduler down and sets isShuttingDown so start never schedules again. isRunning records whether
 * a run is scheduled, and enableTimeClock and rescheduleRun rely on it to avoid double starts or
 * cancels. Only doSync is synchronized; the readers take timeSyncStatus without locking.
 */
package io.velradex.onpremise.agents.infra.time.sync.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncResponse;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncStatus;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;

@EqualsAndHashCode
@ToString
public class TimeClockDispatcher implements TaskScheduler.Task {

    /**
     * Given in seconds; start multiplies it by 1000 before scheduling.
     */
    public static final int TIME_SYNC_INTERVAL_SEC = 10;
    private static String TIME_SYNC_COCKPIT_WARNING_MSG = "Agent is not synchronized with the TimeSync Server";
    private static final Logger LOG = LogFactory.getLogger(TimeClockDispatcher.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String TIME_SYNCHRONIZER = "time-synchronizer";
    public static long CONNECTION_TIMEOUT_MS = 500;
    @Getter @Setter
    private String server;
    @Getter @Setter
    private String proxyConfig;
    @Getter @Setter
    private int timerIntervalSec = TIME_SYNC_INTERVAL_SEC;
    /**
     * Becomes true after the first doSync attempt, whether or not that attempt succeeded.
     */
    @Getter @Setter
    private boolean syncDone;
    @Getter
    private final TaskScheduler taskScheduler;
    /**
     * Once set by stop(), nothing shown clears it, so start becomes a permanent no-op.
     */
    @Getter
    private final AtomicBoolean isShuttingDown = new AtomicBoolean(false);
    @Getter @Setter
    private TimeSyncStatus timeSyncStatus;
    /**
     * Created lazily by getInstance; the arguments of the first call win, and later calls ignore
     * theirs.
     */
    private static TimeClockDispatcher INSTANCE = null;
    @Getter @Setter
    private String agentId;
    @Getter @Setter
    private boolean enabled =  false;
    @Getter @Setter
    private TimeClockServiceHandler timeClockServiceProxy;
    @Getter
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    @Override
    public String getName() {
        return TIME_SYNCHRONIZER;
    }

    public TimeSyncStatus getTimeSyncStatus() {
        return this.timeSyncStatus;
    }

    public boolean isSyncDone()
    {
        return syncDone;
    }

    public void enableTimeClock(boolean enable) {
        this.stopOrStart(enable);
    }

    /**
     * Stores the flag first so the error logging in getOffsetMs and getTimeClock follows it, then
     * starts only if not running and cancels only if running, so repeated calls with the same
     * value change nothing.
     */
    private void stopOrStart(boolean enable) {

        setEnabled(enable);

        if (enable) {
            if (!isRunning.get()) {
               start();
            }
        } else {
            if (isRunning.get()) {
               cancelRun();
            }
        }
    }

    private TimeClockDispatcher(String agentId, TimeClockServiceHandler timeClockServiceProxy, TaskScheduler taskScheduler) {
        this.agentId = agentId;
        this.taskScheduler = taskScheduler;
        this.timeClockServiceProxy = timeClockServiceProxy;
    }

    public static TimeClockDispatcher getInstance(String agentId, TimeClockServiceHandler timeClockServiceProxy) {
        if (null == INSTANCE) {
            INSTANCE = new TimeClockDispatcher(agentId, timeClockServiceProxy, new TaskScheduler(TIME_SYNCHRONIZER));
        }
        return INSTANCE;
    }

    /**
     * A response gives status (yourTime, offset, true); a null response gives (local time, 0,
     * false). Either way the readers see a consistent state.
     */
    protected synchronized void doSync() {
        final String TIME_CLOCK_SYNC_FMT = "Time clock sync at [%d]";

        long currTimestampMs = System.currentTimeMillis();
        LOG.info(String.format(TIME_CLOCK_SYNC_FMT + " ...", currTimestampMs));
        try {
            TimeSyncResponse response = timeClockServiceProxy.getTimeClockRequest(currTimestampMs);
            if (response != null) {
                LOG.debug(String.format(TIME_CLOCK_SYNC_FMT + " succeeded.", currTimestampMs));
                timeSyncStatus = new TimeSyncStatus(response.getYourTime(), response.getOffset(), true);
            } else {
                LOG.warn(String.format(TIME_CLOCK_SYNC_FMT + " did not succeed.", currTimestampMs));
                timeSyncStatus = new TimeSyncStatus(currTimestampMs,0,false);
            }
        } catch (Exception ex) {
            LOG.error(String.format(TIME_CLOCK_SYNC_FMT + " did not succeed; Error.:", currTimestampMs), ex);
            // Keeps the last known values but flags failure, so readers fall back to the plain
            // local time.
            if (timeSyncStatus == null) {
                timeSyncStatus = new TimeSyncStatus(currTimestampMs,0,false);
            }
            timeSyncStatus.setSuccess(false);
        }

        syncDone = true;
    }

    /**
     * Cancels first, then starts only if enabled.
     */
    public void rescheduleRun() {
        // cancelRun clears isRunning, so stopOrStart can start again and pick up a changed
        // timerIntervalSec.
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
     * delayMS is the wait before the first run and interval is the period, both in milliseconds.
     */
    protected void scheduleRun(int delayMS, int interval) {
        taskScheduler.assignTaskForRepeatedExecution(this, delayMS, interval);
    }

    @Override
    public void run() {
            doSync();

    }

    public void start() {
        // Skipped after stop() or while a task is already assigned. With the default of 10
        // seconds, the first sync runs at once and then every 10000 ms.
        if(!isShuttingDown.get() && !taskScheduler.hasTaskAssigned()) {

            int timerIntervalMs = getTimerIntervalSec() * 1000;
            scheduleRun(0, timerIntervalMs);
            isRunning.set(true);
            LOG.info("Time Clock synchronization is scheduled with interval " + timerIntervalMs + " [ms]");
        }
    }

    public void stop() {
        // Acts only while running; if the task was never started, isShuttingDown stays false and
        // start still works later.
        if (isRunning.get()) {
            taskScheduler.stop();
            isShuttingDown.set(true);
            isRunning.set(false);
        }
    }

    /**
     * Returns 0 when there is no status yet or the last sync failed; errors are logged only while
     * enabled.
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
     * Adds the last offset to local time, so local 1000 ms with offset -250 gives 750. Without a
     * successful sync, it returns plain local time.
     */
    public long getTimeClock() {
        long currentTime = System.currentTimeMillis();

        if (null == this.timeSyncStatus) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus=='null'");
            }
            return currentTime;
        }

        if (!this.timeSyncStatus.isSuccess()) {
            if (this.isEnabled()) {
                LOG.error("timeSyncStatus.isSuccess=='false'");
            }
            return currentTime;
        }

        LOG.info("Current time: " + currentTime + " Offset: " + this.timeSyncStatus.getLastOffset());
        return currentTime + this.timeSyncStatus.getLastOffset();
    }

    /**
     * Appends the reason to the fixed warning text, giving "Agent is not synchronized with the
     * TimeSync Server, reason: <reason>".
     */
    public static String createCockpitMessage(String reason) {
        return TIME_SYNC_COCKPIT_WARNING_MSG + ", reason: " + reason;
    }
}
