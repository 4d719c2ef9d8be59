/*
 * Shared constants: the fixed text that the slMaker converter prints, and the marker that the
 * always-print turbo filter answers with ACCEPT.
 */
package io.velradex.onpremise.agents.infra.logging.logback.markers;

import io.velradex.dependencies.org.slf4j.Marker;
import io.velradex.dependencies.org.slf4j.MarkerFactory;

/**
 *
 * Marker used to control log output
 *
 */
public interface SlMarkers {

    String VELRADEX_MARKER = "VELRADEX";

    Marker ALWAYS_PRINT = MarkerFactory.getMarker("always-print");
}
