/*
 * Static entry point that forwards line checkpoints to a replaceable listener, printing by
 * default.
 */
package io.velradex.onpremise.agents.commons.signatures;

public class ProbeCollector {
	public static volatile ProbeListener listener = new PrintingProbeListener();

	public static void onLine(String mark, int line) {
		listener.onLine(mark, line);
	}
}
