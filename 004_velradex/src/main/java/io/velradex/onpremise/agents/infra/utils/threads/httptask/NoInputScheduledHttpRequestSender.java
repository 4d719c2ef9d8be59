/*
 * Sender type fixed to the empty argument marker, matching NoInputHttpRequestTask.
 */
package io.velradex.onpremise.agents.infra.utils.threads.httptask;

public interface NoInputScheduledHttpRequestSender extends ScheduledHttpRequestSender<InputArgs.NoInputArgs> {
	
}
