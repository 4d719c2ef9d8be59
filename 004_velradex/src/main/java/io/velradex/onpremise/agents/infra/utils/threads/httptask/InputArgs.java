/*
 * Marker type for request-task arguments, plus one shared empty instance.
 */
package io.velradex.onpremise.agents.infra.utils.threads.httptask;

public interface InputArgs {
	
	public static class NoInputArgs implements InputArgs {
		public static NoInputArgs NO_INPUT_ARGS = new NoInputArgs();
	}
}
