/*
 * Timer task that sends one request each time it runs, through its sender, using arguments from
 * the subclass's getInputArgs. The wait time goes to TimeoutTimer in milliseconds and defaults to
 * 20. The protected constructors leave the sender null, so setRequestSender must be called before
 * the task runs or the precondition check fails.
 */
package io.velradex.onpremise.agents.infra.utils.threads.httptask;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.Precondition;
import io.velradex.onpremise.agents.infra.utils.threads.TimeoutTimer;

import java.util.concurrent.TimeUnit;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.slf4j.Logger;

/**
 * A task that job is to send an http request to some REST url.<br>
 * The request is sent as soon as this task runs.
 */
@EqualsAndHashCode(callSuper=true)
@ToString
abstract public class HttpRequestTask<T extends ScheduledHttpRequestSender<I>, I extends InputArgs> extends TimeoutTimer {
	
	/**
	 * Default wait in milliseconds, used by the one-argument constructor.
	 */
	private static int DEFAULT_SEND_AWAIT_INTERVAL_MILLIS = 20;
	private static Logger LOG = LogFactory.getLogger(HttpRequestTask.class);

	@Getter
	@Setter
	private T requestSender;
	
	
	public HttpRequestTask(T requestSender) {
		this(requestSender, DEFAULT_SEND_AWAIT_INTERVAL_MILLIS);
	}
	
	
	public HttpRequestTask(T requestSender, int awaitMsecs) {
		super(awaitMsecs, TimeUnit.MILLISECONDS);
		this.requestSender = requestSender;
	}

	
	protected HttpRequestTask(int awaitMsecs) {
		// Casting null to T selects the (T, int) constructor, leaving the sender to be set later.
		this((T) null, awaitMsecs);
	}
	
	
	protected HttpRequestTask() {
		this((T) null);
	}
	
	
	
	@Override
	public synchronized void run() {
		Precondition.checkNotNull(requestSender);
		LOG.debug("Sending http request as scheduled task...");
		requestSender.sendRequest(getInputArgs());
	}

	
	/**
	 * Supplies the arguments for each send; subclasses decide whether to return a new or a shared
	 * object.
	 */
	public abstract I getInputArgs();
}
