/*
 * Logback appender that encodes each event to a string, buffers it in memory, and hands the buffer
 * to a LogsServiceProxy. The hand-off happens either from a repeating scheduled task (run) or at
 * once when the estimated buffer size reaches the configured MB limit. One lock guards the shared
 * buffer, size counter, proxy and identifiers. Call configureAndStart first to install the
 * encoder, then initLogServiceProxyAndTimer to supply the proxy and schedule flushing;
 * refreshAfterConfigurationChanged reschedules on interval changes, and stop sends what remains.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.UnsynchronizedAppenderBase;
import io.velradex.dependencies.ch.qos.logback.core.encoder.Encoder;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Appender that buffers encoded log lines and sends them to the logs service.
 * - Has encoder embedded in it
 * - A timer controls the frequency of sending the buffered log entries
 * - If the buffered size reaches the configured max size, the logs are flushed immediately and the timer is restarted
 */
public class SLAppender extends UnsynchronizedAppenderBase<ILoggingEvent> implements TaskScheduler.Task {

    private static final String SL_LOGS = "sl-logs";
    /**
     * Converts the configured MB limit to bytes: 10 MB becomes 10,485,760.
     */
    private static final int BYTES_TO_MB = 1024 * 1024;

    @Setter
    private LogsServiceProxy logsServiceProxy;

    private LogsFlushTimerHolder logsFlushTimerHolder = new LogsFlushTimerHolder();

    /**
     * Written only under the lock; volatile so getLogsSizeInBytes and isLogEmpty can read it
     * without locking.
     */
    @Getter
    private volatile int logsSizeInBytes = 0;

    /**
     * Interval of the current schedule, compared in refreshAfterConfigurationChanged to skip
     * needless rescheduling.
     */
    private volatile int timerSendIntervalSecs = 0;

    private final ReentrantLock lock = new ReentrantLock(false);

    private List<String> logs = new ArrayList<>();

    private Encoder<ILoggingEvent> encoder;

    private String customerId;
    private String appName;
    private String labId;

    /**
     * The encoder must be set before start, otherwise start refuses to mark the appender started
     * and every event is dropped.
     */
    public void configureAndStart(String loggerName, Encoder<ILoggingEvent> slEncoder, LoggerContext loggerContext) {
        setName(loggerName);
        setContext(loggerContext);
        setEncoder(slEncoder);
        start();
    }

    @Override
    public void start() {
        if (this.encoder == null) {
            addError("No encoder set for the appender named [" + name + "]. ");
            return;
        }

        super.start();
    }

    public void initLogServiceProxyAndTimer(LogsServiceProxy logsProxy, String customerId, String appName, String labId) {
        initLogServiceProxyAndTimer(null, logsProxy, customerId, appName, labId);
    }

    public void initLogServiceProxyAndTimer(TaskScheduler timer, LogsServiceProxy logsProxy, String customerId, String appName, String labId) {
        lock.lock();
        try {
            if (timer != null) {
                logsFlushTimerHolder.setTimer(timer);
            }
            this.logsServiceProxy = logsProxy;
            this.customerId = customerId;
            this.appName = appName;
            this.labId = labId;

            startFlushTimer();
        } finally {
            lock.unlock();
        }
    }

    public void refreshAfterConfigurationChanged() {
        lock.lock();
        try {
            int newSendIntervalSecs = LogbackConfigurator.getLogConfiguration().getSendIntervalSecs();
            if (this.timerSendIntervalSecs == newSendIntervalSecs) {
                return;
            }

            // timerExists avoids creating a scheduler just to cancel it; startFlushTimer schedules
            // again only if timer sending is still enabled.
            if (logsFlushTimerHolder.timerExists()) {
                logsFlushTimerHolder.getTimer().cancelTask();
            }
            startFlushTimer();
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void stop() {
        lock.lock();
        try {
            // Stopping the base first makes isStarted false, so no new events are buffered during
            // the final send.
            super.stop();
            // isStopping keeps a repeated stop from sending twice; the final send happens only
            // when a timer was ever created.
            if (logsFlushTimerHolder.timerExists() && !logsFlushTimerHolder.getTimer().isStopping()) {
                logsFlushTimerHolder.getTimer().stop();
                sendLogs();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void append(ILoggingEvent eventObject) {
        // Ignore appending at all if configuration says "NO"
        if (!isStarted() || !isSendLogsRelevant()) {
            return;
        }

        appendLog(eventObject);
    }

    protected void appendLog(ILoggingEvent eventObject) {
        lock.lock();
        try {
            String newLine = new String(encoder.encode(eventObject));
            logs.add(newLine);
            // approximate size: 2 bytes per string char
            logsSizeInBytes += newLine.length() * 2;

            // With the default 10 MB limit and 100-char lines (200 bytes each), the flush fires on
            // the 52,429th line.
            if (logsSizeInBytes >= LogbackConfigurator.getLogConfiguration().getSendMaxSizeMB() * BYTES_TO_MB) {
                //flush logs
                logsFlushTimerHolder.getTimer().cancelTask();
                sendLogs();
                startFlushTimer();
            }
        } finally {
            lock.unlock();
        }

    }

    protected void startFlushTimer() {
        if (isSendLogsRelevant()) {
            // Records the interval for the comparison in refreshAfterConfigurationChanged;
            // toMillis converts seconds for the scheduler.
            timerSendIntervalSecs = LogbackConfigurator.getLogConfiguration().getSendIntervalSecs();
            logsFlushTimerHolder.getTimer().assignTaskForRepeatedExecution(this, TaskScheduler.toMillis(timerSendIntervalSecs));
        }
    }

    public void setEncoder(Encoder<ILoggingEvent> slEncoder) {
        this.encoder = slEncoder;
    }

    @Override
    public void run() {
        lock.lock();
        try {
            sendLogs();
        } finally {
            lock.unlock();
        }

    }

    protected void sendLogs() {
        // Before a proxy is supplied, lines stay in the buffer and are sent on a later flush.
        if (logsServiceProxy == null) {
            return;
        }

        if(logs.size() == 0) {
            return;
        }

        List<String> flushed = new ArrayList<>(this.logs);
        logs.clear();
        logsSizeInBytes = 0;
        logsServiceProxy.sendLogs(customerId, appName, labId, new LogData(flushed));
    }

    public boolean isLogEmpty() {
        return 0 == logsSizeInBytes;
    }

    @Override
    public String getName() {
        // Always the fixed name, whatever loggerName configureAndStart passed to setName.
        return SL_LOGS;
    }

    private boolean isSendLogsRelevant() {
        return LogbackConfigurator.getLogConfiguration().isSendLogsOnTimer();
    }

    static class LogsFlushTimerHolder {
        private TaskScheduler logsFlushTimer;

        boolean timerExists() {
            return logsFlushTimer != null;
        }

        TaskScheduler getTimer() {
            if (logsFlushTimer == null) {
                logsFlushTimer = new TaskScheduler(SL_LOGS);
            }
            return logsFlushTimer;
        }

        public void setTimer(TaskScheduler scheduler) {
            logsFlushTimer = scheduler;
        }
    }
}
