package io.velradex.onpremise.agents.infra.logging.logback.converters;

import io.velradex.dependencies.ch.qos.logback.classic.pattern.ClassicConverter;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;

public class ThreadIdConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        // Reads the thread that formats the event, not the event's own data, so asynchronous
        // appenders print their worker thread. Ids are padded to three digits, e.g. 7 becomes
        // "007"; larger ids keep all digits.
        return String.format("%03d", Thread.currentThread().getId());
    }

    /**
     * The id of the calling thread, as the log pattern shows it.
     */
    public String convert() {
        return convert(null);
    }
}
