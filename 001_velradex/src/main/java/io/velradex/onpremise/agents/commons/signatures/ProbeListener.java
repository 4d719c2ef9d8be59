package io.velradex.onpremise.agents.commons.signatures;

/**
 * This is interface specifies the communication from the process on which the code in interest performs
 * back to the tool that performs the prior instrumentation, typically running on a separate process.
 *
 */
public interface ProbeListener {

	/**
	 * Called from instrumented code with a mark and source line number.
	 */
	void onLine(String mark, int line);

	void onLine(Line line);

	void onProbe(Probe probe);
}
