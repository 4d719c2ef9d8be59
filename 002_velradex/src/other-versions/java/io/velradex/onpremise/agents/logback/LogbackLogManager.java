/*
 * Plugs logback into the agent's LogFactory as its LogManager. start sets the sl.logback property,
 * binds this manager, runs auto-configuration, prints the context status and clears the property.
 * Any exception there goes to stderr and start returns normally. getFrameworkLogger handles each
 * logger lookup the same way: it sets the property, fetches and configures a logback logger, and
 * clears the property in a finally block, even on failure.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.util.StatusPrinter;
import io.velradex.dependencies.org.slf4j.ILoggerFactory;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;
import io.velradex.onpremise.agents.infra.http.client.HttpClientLogging;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogManager;

public class LogbackLogManager implements LogManager {
    public static void activateSLLogbackConfiguration() {
        LogbackConfigurator.activateSLLogbackConfiguration();
    }

    public static void start() {
        try {
            activateSLLogbackConfiguration();
            LogFactory.bindLogManager(new LogbackLogManager());

            // The cast assumes logback is the bound SLF4J factory. If it is not, the
            // ClassCastException lands in the catch below and logging is reported as disabled.
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

            LogbackConfigurator.autoConfigure();

            StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
            loggerContext.getLogger(Logger.ROOT_LOGGER_NAME).info("SL-Logging started with configuration:{}", LogbackConfigurator.getLogConfiguration());
            // This prints every status entry whether or not there were problems, so warnings and
            // errors may appear twice.
            StatusPrinter.print(loggerContext);

            HttpClientLogging.configureLogsDebug();
            restoreAppLogbackConfiguration();
        } catch (Exception e) {
            System.err.println("Failed to start logback, logs are disabled; error:" + e);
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
        return getFrameworkLogger(clazz.getSimpleName());
    }

    @Override
    public Logger getFrameworkLogger(String name) {
        activateSLLogbackConfiguration();
        Logger logger = null;
        try {
            ILoggerFactory loggerFactory = LoggerFactory.getILoggerFactory();
            // With any other SLF4J factory bound, no logger is fetched and the method returns
            // null.
            if (loggerFactory instanceof LoggerContext) {
                logger = loggerFactory.getLogger(name);
                LogbackConfigurator.INSTANCE.configureLogger((LoggerContext) loggerFactory, logger);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the method returns whatever logger was fetched, which may be
            // unconfigured. The finally block still clears the property.
            return logger;
        } finally {
            restoreAppLogbackConfiguration();
        }

        return logger;
    }

    @Override
    public void httpLogsDebugOn(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger) logger, Level.DEBUG);
    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {
        Logger logger = getFrameworkLogger(rootLoggerName);
        // OFF silences this logger completely instead of dropping it back to a quieter level.
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger) logger, Level.OFF);
    }

    protected static void restoreAppLogbackConfiguration() {
        LogbackConfigurator.clearSLLogbackConfiguration();
    }

}
