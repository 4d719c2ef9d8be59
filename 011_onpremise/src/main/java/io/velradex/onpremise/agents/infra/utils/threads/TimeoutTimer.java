/*
 * Runs its own run() once, after a delay, on a one-thread TaskScheduler that each instance creates
 * and names by getName(). stop shuts that scheduler down for good, while cancel only drops the
 * pending run.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler.Task;
import lombok.Data;

import java.util.concurrent.TimeUnit;

@Data
public abstract class TimeoutTimer implements Task {

	private TaskScheduler schedular = new TaskScheduler(getName());

	private long expirationMillis;

	public TimeoutTimer(int expiration) {
		this(expiration, TimeUnit.SECONDS);
	}
	
	public TimeoutTimer(int expiration, TimeUnit units) {
		// Example: 30 with TimeUnit.SECONDS becomes 30000 ms.
		expirationMillis = TimeUnit.MILLISECONDS.convert(expiration, units);
	}
	
	public void start() {
		schedular.assignTaskForOneExecution(this, getExpirationMillis());
	}
	
	public void stop() {
		schedular.stop();
	}
	
	public void cancel() {
		schedular.cancelTask();
	}
	
}
