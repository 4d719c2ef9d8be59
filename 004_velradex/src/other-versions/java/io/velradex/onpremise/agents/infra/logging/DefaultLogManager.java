/*
 * Provides a LogManager whose thread-context setup does nothing and whose framework logger lookups
 * return null; only the log level is real, read from a shared static BasicLogConfiguration.
 */
package io.velradex.onpremise.agents.infra.logging;

import org.slf4j.Logger;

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
    public Logger getFrameworkLogger(String loggerName) {
        return null;
    }

    @Override
    public Level getConfiguredLogLevel() {
        return logConfig.getLogLevel();
    }
}
