package io.velradex.onpremise.agents.commons.watchdog;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.Generated;

/**
 * Watchdog is a timer that is responsible to invoke job(Procedure) by interval
 */
public class Watchdog {
	
	private static Logger LOG = LogFactory.getLogger(Watchdog.class);
	private ScheduledExecutorService scheduledExecutor;
	
	private int delayMSecs;
	private int intervalMSecs;
	private String name;
	private Procedure onDoWorkHandler;
	private volatile boolean isStopping = false;
	
	ScheduledFuture<?> workToBeDone = null;
	private final Object scheduleLock = new Object();

	public Watchdog(
			ScheduledExecutorService scheduledExecutor, 
			int delayMSecs, 
			int intervalMSecs,
			String name) {
		this.scheduledExecutor = scheduledExecutor;
		this.delayMSecs = delayMSecs;
		this.intervalMSecs = intervalMSecs;
		this.name = name;
	}
	
	public synchronized void start() {
		scheduleWork(this.delayMSecs, this.intervalMSecs);
	}
	
	public synchronized void stop() {
		isStopping = true;
		abortTimer();
		shutdown();
	}
	
	private void shutdown() {
		try {
			LogFactory.getLogManager().setThreadContext();
			scheduledExecutor.shutdown();
			scheduledExecutor.awaitTermination(60, TimeUnit.SECONDS);
			LOG.debug("Timer '{}' shutted down", name);
		} catch (InterruptedException e) {
			new RuntimeException(e);
		}
	}
	
	public synchronized void reset() {
		abortTimer();
		if (isStopping) {
			return;
		}
		scheduleWork(this.intervalMSecs, this.intervalMSecs);
	}
	
	public void addOnDoWorkHandler(Procedure handler) {
		onDoWorkHandler = FunctionsChain.combine(onDoWorkHandler, handler);
	}
	
	public void removeOnDoWorkHandler(Procedure handler) {
		onDoWorkHandler = FunctionsChain.remove(onDoWorkHandler, handler);
	}
	
	private void abortTimer() {
		synchronized (scheduleLock) {
			if (workToBeDone != null) {
				boolean mayInterruptIfRunning = false;
				workToBeDone.cancel(mayInterruptIfRunning);
				workToBeDone = null;
				LOG.debug("Timer '{}' aborted", name);
			}
		}
	}

	private void scheduleWork(final int delayMSecs, final int intervalMSecs) {
		if (isStopping) return;
		final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
		synchronized (scheduleLock) {
			workToBeDone = self[0] = scheduledExecutor.schedule(new Runnable() {
				public void run() {
					try {
						LogFactory.getLogManager().setThreadContext();
						
						if (isStopping) return;
						
						// force execution
						onDoWork();
						
						if (intervalMSecs > 0) {
							synchronized (scheduleLock) {
								if (workToBeDone == self[0]) {
									// reschedule with new interval
									scheduleWork(intervalMSecs, intervalMSecs);
								}
							}
						}
					}
					catch(Throwable t) {
						LOG.error("Unrecoverable error occurred on timer '{}' execution. Timer will not be rerun,", name, t);
					}
				}
			}, delayMSecs, TimeUnit.MILLISECONDS);
		}
	}
	
	private void onDoWork() {
		if (onDoWorkHandler != null) {
			LOG.debug("Timer '{}' going to execute work", name);
			try {
				onDoWorkHandler.execute();
			}
			catch (Throwable e) {
				LOG.error("Exception happens on timer '{}' execution, proceed for the next cycle; error:", name, e);
			}
		}
	}

	@Generated
	public ScheduledExecutorService getScheduledExecutor() {
		return this.scheduledExecutor;
	}
}
