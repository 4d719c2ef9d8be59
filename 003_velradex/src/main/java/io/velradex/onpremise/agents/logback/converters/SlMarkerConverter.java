/*
 * Logback pattern converter that prints the same fixed text for every event, ignoring the event
 * itself.
 */
package io.velradex.onpremise.agents.logback.converters;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class SlMarkerConverter extends ClassicConverter {
    @Override
    public String convert(ILoggingEvent event) {
        return "VELRADEX";
    }
}
