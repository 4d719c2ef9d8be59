/*
 * Interface that LogFactory binds to. It may supply framework loggers, switches HTTP debug logging
 * under a root logger name, and reports the configured log level.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

public interface LogManager {
    void setThreadContext();
    Logger getFrameworkLogger(Class<?> clazz);
    Logger getFrameworkLogger(String name);
    void httpLogsDebugOn(String rootLoggerName);
    void httpLogsDebugOff(String rootLoggerName);
    Level getConfiguredLogLevel();
}
