/*
 * Supplies the JVM process id to log patterns; it is read once when the converter is built, and
 * that same text is returned for every event.
 */
package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

/**
 * The class convert %pid from pattern within logback.xml
 *
 */
public class PidConverter extends ClassicConverter {
    private final String pidStr;

    public PidConverter() {
        // Converted to text once, so no event repeats the lookup or the formatting.
        pidStr = String.valueOf(JvmProcessIdInfo.get());
    }

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        return pidStr;
    }
}
