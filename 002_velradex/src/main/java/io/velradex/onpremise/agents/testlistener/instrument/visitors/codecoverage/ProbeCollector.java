/*
 * Static entry point for line probes: onLine forwards a file index and a line number to
 * CodeCoverageManager.reportLineHit.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.onpremise.agents.commons.instrument.utils.PrintingProbeListener;
import io.velradex.onpremise.agents.commons.instrument.utils.ProbeListener;
import io.velradex.onpremise.agents.testlistener.codecoverage.CodeCoverageManager;

public class ProbeCollector {

	/**
	 * Volatile, so a listener replaced on one thread is seen by the others; it starts as a
	 * printing listener.
	 */
	@SuppressWarnings("unused")
	public static volatile ProbeListener listener = new PrintingProbeListener();

	public static void onLine(int fileIndx, int line) {
		CodeCoverageManager.reportLineHit(fileIndx, line);
    }

}
