/*
 * Holds shared logging constants: a marker name string and an SLF4J marker named "always-print"
 * from MarkerFactory.
 */
package io.velradex.onpremise.agents.infra.logging.markers;

import io.velradex.dependencies.org.slf4j.Marker;
import io.velradex.dependencies.org.slf4j.MarkerFactory;

public interface SlMarkers {

    String VELRADEX_MARKER = "VELRADEX";

    Marker ALWAYS_PRINT = MarkerFactory.getMarker("always-print");
}
