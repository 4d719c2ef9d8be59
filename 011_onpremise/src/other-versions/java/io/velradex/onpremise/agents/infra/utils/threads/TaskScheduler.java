package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Setter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Schedules one task to be executed at a regular interval by an executor of one thread
 */
public class TaskScheduler {

	private static long SINGLE_EXEC_TASK_INTERVAL = -1;
	
	public static long toMillis(long intervalSec) {
		return intervalSec * 1000;
	}
	
	private static Logger LOG = LogFactory.getLogger(TaskScheduler.class);
		
	@Setter
	private int shutdownAwaitSecs = 60;
	
	private ScheduledExecutorService scheduledExecutor;
	
	// Indicates whether this object is being shutdown
	private volatile boolean isStopping = false;
	
	// The future of the repeating 'runnable', null if not running (e.g. after canceled or before started)
	private ScheduledFuture<?> taskFuture = null;
	
	// The runnable that was scheduled for running at intervals
	private Task task = null;
	
	public TaskScheduler(String threadPoolName) {
		this(createScheduledExecutorThread(threadPoolName));
	}
	
	public TaskScheduler(ScheduledExecutorService scheduledExecutor) {
		this.scheduledExecutor = scheduledExecutor;
	}
	
	public ScheduledExecutorService getScheduledExecutor() {
		return scheduledExecutor;
	}

	public boolean hasTaskAssigned() {
		return taskFuture != null;
	}
	
	
	/**
	 * Assigns a task to the schedular for one execution
	 * @param task the task to execute
	 * @param delayMS the delay (in milli-seconds) for the task's execution
	 */
	public void assignTaskForOneExecution(Task task, long delayMS) {
		assignTask(task, delayMS, SINGLE_EXEC_TASK_INTERVAL);
		LOG.debug("Task '{}' will run in {} millis", task.getName(), delayMS);
	}
	
	/**
	 * Assigns a task to the schedular object for repeating execution
	 * @param task the task to execute
	 * @param delayAndIntervalMS the interval used to repeat the task execution. This will also be used for the delay of the first exeution
	 */
	public void assignTaskForRepeateExecution(Task task, long delayAndIntervalMS) {
		assignTaskForRepeateExecution(task, delayAndIntervalMS, delayAndIntervalMS);
	}
	
	
	/**
	 * Assigns a task to the schedular object for repeating execution
	 * @param task the task to execute
	 * @param delayMS the delay for the first execution
	 * @param intervalMS the interval used to repeat the task execution
	 */
	public void assignTaskForRepeateExecution(Task task, long delayMS, long intervalMS) {
		assignTask(task, delayMS, intervalMS);
		
		LOG.debug("Task '{}' will run repeatly with inteval={} millis, first execution delay={} millis", task.getName(), intervalMS, delayMS);
	}
	
	/**
	 * Cancel the current task scheduled with the schedular (if exists)
	 */
	public synchronized void cancelTask() {
		cancelTaskInternal(true);
	}
	
	/**
	 * Stop the current schedular, shutting down the thread on which it is running
	 */
	public synchronized void stop() {
		isStopping = true;
		cancelTaskInternal(false);
		shutdown();
		
		LOG.debug("Schedular was stopped");
	}
		
	
	private void cancelTaskInternal(boolean mayInterruptIfRunning) {
		if (taskFuture != null) {
			taskFuture.cancel(mayInterruptIfRunning);
			
			LOG.debug("Task '{}' was cancelled (interrupt flag={})", task.getName(), mayInterruptIfRunning);
			
			clearTask();
		}
	}

	private synchronized void assignTask(Task task, long delayMS, long intervalMS) {
		scheduleTask(task, delayMS, intervalMS);
	}

	
	private void scheduleTask(final Task task, final long delayMS, final long intervalMS){
		if (isStopping) {
			return;
		}
		this.task = task;
		taskFuture = scheduledExecutor.schedule(new Runnable() {

			@Override
			public void run() {
				try {
					LogFactory.getLogManager().setThreadContext();
					
					if (isStopping) {
						return;
					}
					task.run();
				} catch(Throwable e){
					LOG.error("Exception occured on task execution:", e);
				}
				synchronized (TaskScheduler.this) {
					if (taskFuture == null || TaskScheduler.this.task != task) {
						return;
					}
					if (intervalMS > 0) {
						// Need to reschedule the same task again
						scheduleTask(task, intervalMS, intervalMS);
					} else {
						// Mark the end of the task so we don't attempt canceling it
						clearTask();
					}
				}
			}
			
		}, delayMS, TimeUnit.MILLISECONDS);
	}
	
	private void shutdown() {
		try {
			LogFactory.getLogManager().setThreadContext();
			
			scheduledExecutor.shutdown();
			scheduledExecutor.awaitTermination(shutdownAwaitSecs, TimeUnit.SECONDS);
			LOG.debug("Shutdown done");
		} catch (InterruptedException e) {
			new RuntimeException(e);
		}
	}
	
	/**
	 * Clear the current task scheduled with the schedular
	 */
	private void clearTask() {
		taskFuture = null;
	}
	
	private static ScheduledExecutorService createScheduledExecutorThread(final String threadPoolName ) {
		
		ScheduledExecutorService scheduledExecutorService =  Executors.newScheduledThreadPool(1, new ThreadFactory() {

			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = Executors.defaultThreadFactory().newThread(runnable);
				thread.setName(threadPoolName);
				thread.setDaemon(true);
				
				return thread;
			}
		});
		
		return scheduledExecutorService;
	}

	
	public interface Task extends Runnable {
		
		String getName();
	}

}
