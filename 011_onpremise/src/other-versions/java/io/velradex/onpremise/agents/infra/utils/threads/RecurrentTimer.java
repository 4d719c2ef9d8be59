/*
 * Runs its own run() again and again on a one-thread TaskScheduler that each instance creates and
 * names by getName(). The first run comes one interval after start, and each later run comes one
 * interval after the previous run ends. After stop, start schedules nothing.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.TaskScheduler.Task;
import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

import java.util.concurrent.TimeUnit;

@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public abstract class RecurrentTimer implements Task {
	
	private static Logger LOG = LogFactory.getLogger(RecurrentTimer.class);
	
	TaskScheduler schedular = new TaskScheduler(getName());
	
	long intervalMillis;

	public RecurrentTimer(int intervalSec) {
		this(intervalSec, TimeUnit.SECONDS);
	}
	
	public RecurrentTimer(int interval, TimeUnit units) {
		// Example: 2 with TimeUnit.MINUTES gives 120000 ms.
		intervalMillis = TimeUnit.MILLISECONDS.convert(interval, units);
	}
	
	public void start() {
		schedular.assignTaskForRepeateExecution(this, getIntervalMillis());
		
		LOG.info("Started timer '{}'", getName());
	}
	
	public void stop() {
		schedular.stop();
	}
	
	public void cancel() {
		// Interrupts a run in progress and drops the next one, but the scheduler stays usable, so
		// start can be called again.
		schedular.cancelTask();
	}
}
