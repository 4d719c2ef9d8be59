package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.UnsynchronizedAppenderBase;
import io.velradex.dependencies.ch.qos.logback.core.encoder.Encoder;
import io.velradex.dependencies.lombok.Generated;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.utils.TaskSchedular;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SLAppender extends UnsynchronizedAppenderBase<ILoggingEvent> implements TaskSchedular.Task {
    private static final String SL_LOGS = "sl-logs";
    private static int BYTES_TO_MB = 1024000;

    private String customerId;
    private String appName;
    private String labId;
    private LogsServiceProxy logsServiceProxy;

    private LogsFlushTimerHolder logsFlushTimerHolder = new LogsFlushTimerHolder();
    private volatile int logsSizeInBytes = 0;
    private final ReentrantLock lock = new ReentrantLock(false);

    private List<String> logs = new ArrayList<>();

    private Encoder<ILoggingEvent> encoder;

    public void configureAndStart(String name, Encoder<ILoggingEvent> encoder, LoggerContext lc) {
        setName(name);
        setContext(lc);
        setEncoder(encoder);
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

    public void initLogServiceProxy(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
        lock.lock();
        try {
            this.customerId = customerId;
            this.appName = appName;
            this.labId = labId;
            if (this.logsServiceProxy == null)
                this.logsServiceProxy = new LogsServiceProxyHandler(configuration);
            startFlushTimer();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void stop() {
        lock.lock();
        try {
            super.stop();
            if (this.logsFlushTimerHolder.timerExists()) {
                this.logsFlushTimerHolder.getTimer().stop();
                sendLogs();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void append(ILoggingEvent eventObject) {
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
            logsSizeInBytes += newLine.length() * 2;
            if (this.logsSizeInBytes >= LogbackConfigurator.getLogConfiguration().getSendMaxSizeMB() * BYTES_TO_MB) {
                this.logsFlushTimerHolder.getTimer().cancelTask();
                sendLogs();
            }
        } finally {
            lock.unlock();
        }
    }

    protected void startFlushTimer() {
        if (isSendLogsRelevant()) {
            this.logsFlushTimerHolder.getTimer().assignTaskForRepeateExecution(this,
                    TaskSchedular.toMillis(LogbackConfigurator.getLogConfiguration().getSendIntervalSecs()));
        }
    }

    public void setEncoder(Encoder<ILoggingEvent> encoder) {
        this.encoder = encoder;
    }

    /* ====> Task interface method */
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
        if (logsServiceProxy == null) {
            return;
        }

        List<String> flushed = new ArrayList<>(logs);
        logs.clear();
        logsSizeInBytes = 0;
        this.logsServiceProxy.sendLogs(this.customerId, this.appName, this.labId, new LogData(flushed));
    }

    public boolean isLogEmpty() {
        return 0 == logsSizeInBytes;
    }

    @Override
    public String getName() {
        return SL_LOGS;
    }

    private boolean isSendLogsRelevant() {
        return LogbackConfigurator.getLogConfiguration().isSendLogsOnTimer();
    }

    @Generated
    public void setLogsServiceProxy(LogsServiceProxy logsServiceProxy) {
        this.logsServiceProxy = logsServiceProxy;
    }

    @Generated
    public int getLogsSizeInBytes() {
        return logsSizeInBytes;
    }

    static class LogsFlushTimerHolder {
        private TaskSchedular logsFlushTimer;

        boolean timerExists() {
            return logsFlushTimer != null;
        }

        TaskSchedular getTimer() {
            if (this.logsFlushTimer == null) {
                this.logsFlushTimer = new TaskSchedular(SL_LOGS);
            }

            return logsFlushTimer;
        }
    }

}
