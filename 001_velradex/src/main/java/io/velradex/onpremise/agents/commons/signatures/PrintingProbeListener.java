package io.velradex.onpremise.agents.commons.signatures;

import java.io.Serializable;

/**
 * This implementation of ProbeListener does only print to system out
 *
 *
 */
public class PrintingProbeListener implements ProbeListener, Serializable {

	/**
	 * Writes each checkpoint as mark:line, so mark 'a' at line 12 prints "Checkpoint: a:12".
	 */
	@Override
	public void onLine(String mark, int line) {
		System.out.println("Checkpoint: " + mark + ":" + line);
	}

    @Override
    public void onLine(Line line) {
        System.out.println(line);

    }

    @Override
    public void onProbe(Probe probe) {
        System.out.println(probe);
    }
}
