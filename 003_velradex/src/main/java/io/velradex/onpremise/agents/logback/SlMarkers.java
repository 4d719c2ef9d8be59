/*
 * Shares one SLF4J marker, named always-print, for tagging log events.
 */
package io.velradex.onpremise.agents.logback;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public interface SlMarkers {

    Marker ALWAYS_PRINT = MarkerFactory.getMarker("always-print");
}
