/*
 * Static hook that passes each reported line hit, as a file index and line number, to
 * CodeCoverageManager.reportLineHit; listener is a volatile, replaceable ProbeListener.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.signatures.PrintingProbeListener;
import io.velradex.onpremise.agents.commons.signatures.ProbeListener;

public class ProbeCollector 
{
	
	public static volatile ProbeListener listener = new PrintingProbeListener();
	
	public static void onLine(int fileIndx, int line)
	{
		CodeCoverageManager.reportLineHit(fileIndx, line);
	}
	

}
