/*
 * Logback pattern converter that writes the id of the thread running the conversion.
 */
package io.velradex.onpremise.agents.logback.converters;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class ThreadIdConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        // Zero-pads to at least three digits: id 7 becomes 007, while 1234 prints in full.
        return String.format("%03d", Thread.currentThread().getId());
    }
}
