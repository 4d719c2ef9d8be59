package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;

/**
 *
 * The class convert %slMaker{} from pattern within logback configuration file
 * to the fixed Velradex marker text
 *
 */
public class SlMarkerConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        // Every event gets the same text, whatever its content, so %slMaker{} inserts a constant
        // tag.
        return SlMarkers.VELRADEX_MARKER;
    }
}
