/*
 * Logback pattern converter that writes the JVM process id into each log line.
 */
package io.velradex.onpremise.agents.logback.converters;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;

public class PidConverter extends ClassicConverter {
    /**
     * Looked up once when the converter is built, then reused for every event.
     */
    private final String pidStr = String.valueOf(JvmProcessIdInfo.get());

    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        return pidStr;
    }
}
