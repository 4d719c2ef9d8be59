/*
 * Implements the probe listener by writing each line hit and method hit to standard output rather
 * than storing it. Each callback prints at once, so the output order follows the call order.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.instrument.types.Line;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;

import java.io.Serializable;

/**
 * Print method-hit recording info to standard output.
 */
public class PrintingProbeListener implements ProbeListener,Serializable {
    @Override
    public void onLine(String mark, int line)
    {
        System.out.println("Checkpoint: " + mark + ":" + line);
    }

    @Override
    public void onLine(Line line)
    {
        // The printed text comes from the Line object's own toString.
        System.out.println(line);
    }

    @Override
    public void onProbe(Probe probe)
    {
        System.out.println(probe);
    }
}
