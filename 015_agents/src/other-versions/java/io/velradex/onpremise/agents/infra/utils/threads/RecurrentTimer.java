/*
 * Base for a task that a TaskScheduler runs repeatedly at a fixed interval, which is converted to
 * milliseconds when the timer is built; the name from getName labels both the scheduler and the
 * start log.
 */
package io.velradex.onpremise.agents.infra.utils.threads;

import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.concurrent.TimeUnit;

@Data
public abstract class RecurrentTimer implements TaskScheduler.Task {
	
	private static Logger LOG = LogFactory.getLogger(RecurrentTimer.class);
	
	/**
	 * getName() runs here, before any subclass constructor body, so it must not depend on subclass
	 * fields.
	 */
	private TaskScheduler schedular = new TaskScheduler(getName());
	private long intervalMillis;
	
	public RecurrentTimer(int intervalSec) {
		this(intervalSec, TimeUnit.SECONDS);
	}
	
	public RecurrentTimer(int interval, TimeUnit units) {
		// For example, 5 with SECONDS gives 5000 ms.
		this.intervalMillis = TimeUnit.MILLISECONDS.convert(interval, units);
	}
	
	public void start() {
		schedular.assignTaskForRepeatedExecution(this, getIntervalMillis());
		LOG.info("Started timer '{}'", getName());
	}
	
	public void stop() {
		schedular.stop();
	}
	
	public void cancel() {
		schedular.cancelTask();
	}
}
