/*
 * Buffers encoded logging events in memory and uploads them through a LogsServiceProxy, either on
 * a repeating timer or as soon as the buffered size reaches the configured limit.
 * initLogServiceProxy must run before anything can be sent: it stores the customer, app and lab
 * ids, creates a proxy if none was injected, and schedules the timer. append, the timer callback
 * run and stop all take the same lock, so the list, the size counter and the timer change under
 * one thread at a time. Events are dropped unless the appender is started and the configuration
 * has a positive send interval.
 */
package io.velradex.onpremise.agents.logback;

import static io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler.toMillis;
import static io.velradex.onpremise.agents.logback.LogbackConfigurator.getLogConfiguration;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.UnsynchronizedAppenderBase;
import io.velradex.dependencies.ch.qos.logback.core.encoder.Encoder;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Getter;
import lombok.Setter;

/**
 * This appender can upload the logs to SL backend according to the configured interval, or when a configured size has been reached.
 *
 */
public class SLAppender extends UnsynchronizedAppenderBase<ILoggingEvent> implements TaskScheduler.Task
{
	private static final String SL_LOGS = "sl-logs";
	/**
	 * Multiplier for getSendMaxSizeMB in the flush check: a limit of 10 gives a threshold of 10 *
	 * 1,024,000 = 10,240,000 counted bytes.
	 */
	private static int BYTES_TO_MB = 1024*1000;
	
    private String customerId;
    private String appName;
    private String labId;
    
    @Setter
    private LogsServiceProxy logsServiceProxy;
	
	/**
	 * The holder creates its TaskScheduler on first getTimer, so a timer exists only after
	 * something has scheduled or cancelled a flush.
	 */
	private LogsFlushTimerHolder logsFlushTimerHolder = new LogsFlushTimerHolder();

	/**
	 * Estimated size of the buffered lines, reset to zero by every send; volatile so the getter
	 * and isLogEmpty can read it without taking the lock.
	 */
	@Getter
    private volatile int logsSizeInBytes = 0;
	
	/**
	 * Non-fair lock guarding the buffer, the size counter, the ids and the timer against
	 * concurrent logging threads and the timer thread.
	 */
	private final ReentrantLock lock = new ReentrantLock(false);
    
    private List<String> logs = new ArrayList<>();

    private Encoder<ILoggingEvent> encoder;
	
    public SLAppender() {
	}

    public void configureAndStart(String name, Encoder<ILoggingEvent> encoder, LoggerContext lc)   {
    	this.setName(name);
    	this.setContext(lc);
    	this.setEncoder(encoder);
    	this.start();
    }
    
	@Override
    public void start() {
        // appendLog calls encoder.encode unguarded, so the appender refuses to start without an
        // encoder and stays stopped, which makes append ignore every event.
        if (encoder == null) {
            addError("No encoder set for the appender named [" + name + "]. ");
            return;
        }
        super.start();
    }
    
	//Initialize (or re-initialize) the LogsServiceProxy
    public void initLogServiceProxy(SLAgentConfiguration configuration, String customerId, String appName, String labId) {
		lock.lock();
		try {
			this.customerId = customerId;
			this.appName = appName;
			this.labId = labId;
			
			// A proxy injected through the setter is kept; calling this again only replaces the
			// ids and reschedules the flush.
			if(this.logsServiceProxy == null) {
				this.logsServiceProxy = new LogsServiceProxyHandler(configuration);
			}
			
			startFlushTimer();
		} finally {
			lock.unlock();
		}
	}
    
	@Override
	public void stop()
	{
		lock.lock();
		try {
			super.stop();
			
			// The final flush runs only if a timer was ever created, so when timed sending was
			// never enabled the buffer is not sent here.
			if(logsFlushTimerHolder.timerExists()) {
				logsFlushTimerHolder.getTimer().stop();
				// Send the last logs to backend
				sendLogs();
			}

		} finally {
			lock.unlock();
		}
	}
	
	@Override
	protected void append(ILoggingEvent eventObject)
	{
	    if (!isStarted() || !isSendLogsRelevant()) {
	    	return;
	    }
	    
	    appendLog(eventObject);
	}

	protected void appendLog(ILoggingEvent eventObject) 
	{
		lock.lock();
		try {
			// Bytes are decoded with the platform default charset.
			String newLine = new String(encoder.encode(eventObject));
			logs.add(newLine);
			// Counts two bytes per char, so a 100-char line adds 200.
			logsSizeInBytes += newLine.length() * 2;

			// Cancelling before sending and rescheduling afterwards makes the next timed flush
			// fall a full interval after this size-triggered one.
			if (logsSizeInBytes >= getLogConfiguration().getSendMaxSizeMB()*BYTES_TO_MB) {
				logsFlushTimerHolder.getTimer().cancelTask();
				sendLogs();
				startFlushTimer();
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Schedules the periodic flush when sending logs on timer is enabled.
	 */
	protected void startFlushTimer() {
		if(isSendLogsRelevant()) {
			// The interval comes from the configuration in seconds and is turned into milliseconds
			// for the scheduler.
			logsFlushTimerHolder.getTimer().assignTaskForRepeatedExecution(this, toMillis(getLogConfiguration().getSendIntervalSecs()));
		}
	}

	public void setEncoder(Encoder<ILoggingEvent> encoder) {
		this.encoder = encoder;
	}

	@Override
	public void run()
	{
		lock.lock();
		try {
			// Called by timer
			sendLogs();
		} finally {
			lock.unlock();
		}
	}
	
	protected void  sendLogs() 
	{
		// Without a proxy the buffer is left intact and keeps growing until a proxy exists.
		if(logsServiceProxy == null) {
			return;
		}
		
		// Copying before clearing hands the proxy its own list while the buffer and counter start
		// over; callers already hold the lock.
		List<String> flushed = new ArrayList<String>(logs);
		logs.clear();
		logsSizeInBytes = 0;
		
		logsServiceProxy.sendLogs(customerId, appName, labId, new LogData(flushed));
	}
	
	public boolean isLogEmpty() {
		return 0 == logsSizeInBytes;
	}
	
	@Override
	public String getName() {
		// Always reports "sl-logs", whatever name configureAndStart passed to setName.
		return SL_LOGS;
	}

	private boolean isSendLogsRelevant()
	{
		return getLogConfiguration().isSendLogsOnTimer();
	}

	static class LogsFlushTimerHolder {
		private TaskScheduler logsFlushTimer;

		boolean timerExists() {
			return logsFlushTimer != null;
		}

		TaskScheduler getTimer() {
			if (logsFlushTimer == null) {
				logsFlushTimer = new TaskScheduler(SLAppender.SL_LOGS);
			}
			return logsFlushTimer;
		}
	}
}
