/*
 * Bridges the agent's LogManager interface to logback. start and getFrameworkLogger call
 * activateSLLogbackConfiguration before touching the logback context and
 * restoreAppLogbackConfiguration afterwards, so the agent's configuration is active only within
 * that window. start binds this manager into LogFactory, auto-configures, prints status, logs a
 * startup line and turns on HTTP client debug logging. Any exception there is printed to stderr
 * and swallowed.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.util.StatusPrinter;
import io.velradex.dependencies.org.slf4j.ILoggerFactory;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.http.client.HttpClientLogging;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogManager;

/**
 * Implements LogManager for logback framework.
 *
 */
public class LogbackLogManager implements LogManager {

    public static void activateSLLogbackConfiguration() {
        LogbackConfigurator.activateSLLogbackConfiguration();

    }

    public static void start() {
        try {
            activateSLLogbackConfiguration();
            LogFactory.bindLogManager(new LogbackLogManager());
            // Assumes the SLF4J factory is a logback LoggerContext. If it is not, the cast throws
            // and the catch below reports it.
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            LogbackConfigurator.autoConfigure();
            // Prints status only when errors or warnings were recorded; the print further down
            // outputs the full status every time.
            StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
            loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).info(String.format(CustomContextInitilizer.LOGGER_START_MESSAGE_FMT,
                    DefaultEnvironmentInfo.getAgentVersion(), AgentId.getAgentId(), LogbackConfigurator.getLogConfiguration()));
            StatusPrinter.print(loggerContext);
            HttpClientLogging.configureLogsDebug();

            restoreAppLogbackConfiguration();
        } catch (Exception exc) {
            // Startup failures do not propagate, so the agent keeps running with logging left
            // disabled.
            System.err.println("Failed to start logback, logs are disabled; error:" + exc);
        }
    }

    public static void stop() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.stop();
    }

    @Override
    public void setThreadContext() {
        LogbackConfigurator.INSTANCE.setThreadContext();
    }

    @Override
    public Logger getFrameworkLogger(Class<?> clazz) {
        // Uses the simple class name, so same-named classes in different packages share one
        // logger.
        return getFrameworkLogger(clazz.getSimpleName());
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        // Activates the agent configuration before the lookup. The finally block restores it even
        // when the lookup throws.
        activateSLLogbackConfiguration();

        Logger logger = null;
        try {
            ILoggerFactory loggerFactory = LoggerFactory.getILoggerFactory();

            // With a non-logback factory this returns null.
            if (loggerFactory instanceof LoggerContext) {
                logger = loggerFactory.getLogger(name);
                LogbackConfigurator.INSTANCE.configureLogger((LoggerContext) loggerFactory, logger);
            }
        } catch (Exception exc) {
            // The exception is printed and not rethrown; the returned logger may then be null.
            exc.printStackTrace();
        } finally {
            restoreAppLogbackConfiguration();
        }
        return logger;
    }

    @Override
    public Level getConfiguredLogLevel() {
        return LogbackConfigurator.getLogConfiguration().getLogLevel();
    }

    @Override
    public void httpLogsDebugOn(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger) logger, io.velradex.dependencies.ch.qos.logback.classic.Level.DEBUG);
    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        // OFF silences the logger completely; it does not return it to the configured level.
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger) logger, io.velradex.dependencies.ch.qos.logback.classic.Level.OFF);
    }

    protected static void restoreAppLogbackConfiguration() {
        LogbackConfigurator.clearSLLogbackConfiguration();
    }
}
