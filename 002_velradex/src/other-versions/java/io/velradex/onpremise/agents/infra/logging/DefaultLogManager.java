/*
 * A LogManager that does nothing. Thread context and HTTP debug toggles are no-ops, and both
 * logger lookups return null, which makes LogFactory fall back to SLF4J's LoggerFactory.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

public class DefaultLogManager implements LogManager {

    @Override
    public void setThreadContext() {
        // do nothing
    }

    @Override
    public Logger getFrameworkLogger(Class<?> clazz) {
        // Returning null is the signal LogFactory checks before creating a plain SLF4J logger.
        return null;
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        return null;
    }

    @Override
    public void httpLogsDebugOn(String rootLoggerName) {
        // do nothing
    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {
        // do nothing
    }
}
