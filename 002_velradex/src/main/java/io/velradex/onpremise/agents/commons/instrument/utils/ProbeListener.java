package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.commons.instrument.types.Line;
import io.velradex.onpremise.agents.commons.instrument.types.Probe;

/**
 * Record method/line hits
 */
public interface ProbeListener {

    /**
     * Record a line hit given by a mark and a line number
     */
    void onLine(String fullClassName, int lineNumber);


    /**
     * Record a line hit
     * @param line Information about line hit
     */
    void onLine(Line line);


    /**
     * Record a method hit
     * @param probe Information about the method that was hit
     */
    void onProbe(Probe probe);
}
