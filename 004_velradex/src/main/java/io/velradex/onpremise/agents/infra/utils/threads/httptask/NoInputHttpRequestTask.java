/*
 * Request task for senders that take no arguments. Each run passes the same shared NO_INPUT_ARGS
 * object, so subclasses only supply the sender and, if they want, the wait time.
 */
package io.velradex.onpremise.agents.infra.utils.threads.httptask;

/**
 * A scheduled http request task with no inputArgs
 * 
 *
 */
public abstract class NoInputHttpRequestTask<T extends NoInputScheduledHttpRequestSender> extends HttpRequestTask<T, InputArgs.NoInputArgs> {

	public NoInputHttpRequestTask(T requestSender) {
		super(requestSender);
	}

	
	public NoInputHttpRequestTask(T requestSender, int awaitMsecs) {
		super(requestSender, awaitMsecs);
	}


	/**
	 * Returns the single static instance rather than a new object, so every run of every such task
	 * hands the sender the same argument.
	 */
	@Override
	public InputArgs.NoInputArgs getInputArgs() {
		return InputArgs.NoInputArgs.NO_INPUT_ARGS;
	}
}
