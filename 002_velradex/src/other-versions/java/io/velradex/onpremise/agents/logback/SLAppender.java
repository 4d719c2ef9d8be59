/*
 * Buffers encoded logback events and ships them in batches through a LogsServiceProxy, but only
 * while the log configuration enables timed sending. append feeds appendLog, which encodes each
 * event under a shared ReentrantLock. sendLogs drains the buffer and is reached from the scheduled
 * run, from stop, and from appendLog once the estimated size reaches the configured maximum. Until
 * initLogServiceProxy supplies a proxy, sendLogs returns early and the buffer keeps growing.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.UnsynchronizedAppenderBase;
import io.velradex.dependencies.ch.qos.logback.core.encoder.Encoder;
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
	
	/**
	 * Multiplier from the configured MB to the byte threshold in appendLog; with the default 10 MB
	 * the flush triggers at 10,240,000 counted bytes.
	 */
	private static int BYTES_TO_MB = 1024000;
	
	private String customerId;
	private String appName;
	private String labId;
	private LogsServiceProxy logsServiceProxy;
	private LogsFlushTimerHolder logsFlushTimerHolder = new LogsFlushTimerHolder();
	/**
	 * Estimated buffer size, reset to zero by each flush; volatile so isLogEmpty and
	 * getLogsSizeInBytes can read it without taking the lock.
	 */
	private volatile int logsSizeInBytes = 0;
	private final ReentrantLock lock = new ReentrantLock(false);
	private List<String> logs = new ArrayList<>();
	private Encoder<ILoggingEvent> encoder;
	
	public SLAppender() {
		super();
	}
	
	public void configureAndStart(String name, Encoder<ILoggingEvent> encoder, LoggerContext lc) {
		this.setName(name);
		this.setContext(lc);
		this.setEncoder(encoder);
		
		start();
	}

	@Override
	public void start() {
		// Without an encoder, super.start is skipped, so isStarted stays false and append drops
		// every event.
		if (this.encoder == null) {
            addError("No encoder set for the appender named [" + name + "]. ");
            return;
        }

		super.start();
	}	

	public void initLogServiceProxy(SLAgentConfiguration configuration, 
									String customerId,
									String appName,
									String labId) {
		this.lock.lock();
		try {
			this.customerId = customerId;
			this.appName = appName;
			this.labId = labId;
			
			// The proxy is built once; later calls only replace the identifiers and schedule the
			// flush timer again.
			if (this.logsServiceProxy == null) {
				this.logsServiceProxy = new LogsServiceProxyHandler(configuration);
			}
			
			startFlushTimer();
		} finally {
			this.lock.unlock();
		}
	}
	
	@Override
	public void stop() {
		this.lock.lock();
		try {
			super.stop();
			
			// The timer is created lazily, so if none was ever made this skips the final flush.
			if(this.logsFlushTimerHolder.timerExists()) {
				this.logsFlushTimerHolder.getTimer().stop();
				sendLogs();
			}
		} finally {
			this.lock.unlock();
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
		this.lock.lock();
		try {
			// Decodes the encoder's bytes with the platform default charset; the size counts two
			// bytes per char, so a 100-char line adds 200.
			String newLine = new String(encoder.encode(eventObject));
			this.logs.add(newLine);
			this.logsSizeInBytes += newLine.length() * 2;
			
			if (this.logsSizeInBytes >= LogbackConfigurator
											.getLogConfiguration()
											.getSendMaxSizeMB() * BYTES_TO_MB) {
				// A size-triggered flush cancels the timer's task before sending.
				this.logsFlushTimerHolder.getTimer().cancelTask();
				sendLogs();
			}
		} finally {
			this.lock.unlock();
		}
	}
	
	/**
	 * Schedules this appender as the repeated task, passing the send interval through
	 * TaskSchedular.toMillis for both timing arguments; does nothing when timed sending is off.
	 */
	protected void startFlushTimer() {
		if (isSendLogsRelevant()) {
			this.logsFlushTimerHolder.getTimer().
				assignTaskForRepeateExecution(this,
					TaskSchedular.toMillis(LogbackConfigurator.
									getLogConfiguration().
									getSendIntervalSecs()),
					TaskSchedular.toMillis(LogbackConfigurator.
								getLogConfiguration().
								getSendIntervalSecs()));			
		}
	}
	
	public void setEncoder(Encoder<ILoggingEvent> encoder) {
		this.encoder = encoder;
	}
	
	public void run() {
		this.lock.lock();
		try {
			sendLogs();	
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Callers must hold the lock. The buffer is copied before clearing so the proxy receives a
	 * list no longer shared with the appender; with no proxy, nothing is cleared.
	 */
	protected void sendLogs() {
		if (this.logsServiceProxy == null) {
			return;
		}
		
		List<String> flushed = new ArrayList<>(this.logs);
		this.logs.clear();
		this.logsSizeInBytes = 0;
		this.logsServiceProxy.sendLogs(this.customerId, this.appName, this.labId, new LogData(flushed));
	}
	
	public boolean isLogEmpty() {
		return 0 == this.logsSizeInBytes;
	}
	
	@Override
	public String getName() {
		return SL_LOGS;	
	}
	
	private boolean isSendLogsRelevant() {
		return LogbackConfigurator.getLogConfiguration().isSendLogsOnTimer();
	}
	
	public void setLogsServiceProxy(LogsServiceProxy logsServiceProxy) {
		this.logsServiceProxy = logsServiceProxy;
	}
	
	public int getLogsSizeInBytes() {
		return this.logsSizeInBytes;
	}
	
	/**
	 * Creates the TaskSchedular only on the first getTimer call; timerExists checks without
	 * creating one.
	 */
	static class LogsFlushTimerHolder {
		private TaskSchedular logsFlushTimer;
		
		boolean timerExists() {
			return this.logsFlushTimer != null;
		}
		
		TaskSchedular getTimer() {
			if (this.logsFlushTimer == null) {
				this.logsFlushTimer = new TaskSchedular(SL_LOGS);
			}
			
			return this.logsFlushTimer;
		}
	}
	
}
