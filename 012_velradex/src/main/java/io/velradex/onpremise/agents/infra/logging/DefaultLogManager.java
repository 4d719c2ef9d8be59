/*
 * Implements LogManager with thread-context and HTTP-debug hooks that take no action. It reports
 * the configured log level from a single BasicLogConfiguration held in a static field, so every
 * instance reports the same level.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

public class DefaultLogManager implements LogManager {

    private static BasicLogConfiguration logConfig = new BasicLogConfiguration();

    @Override
    public void setThreadContext() {

    }

    @Override
    public Logger getFrameworkLogger(Class<?> clazz) {
        return null;
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        return null;
    }

    @Override
    public void httpLogsDebugOn(String rootLoggerName) {

    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {

    }

    @Override
    public Level getConfiguredLogLevel() {
        return logConfig.getLogLevel();
    }
}
