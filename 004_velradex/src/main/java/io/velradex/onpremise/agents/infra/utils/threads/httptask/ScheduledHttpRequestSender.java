package io.velradex.onpremise.agents.infra.utils.threads.httptask;

/**
 * Sends http requests. The send is initiated by a timer task.
 */
public interface ScheduledHttpRequestSender<I extends InputArgs> { 
	
	/**
	 * Called from HttpRequestTask.run with the task's input arguments each time the task fires.
	 */
	public void sendRequest(I inputArgs);
}
