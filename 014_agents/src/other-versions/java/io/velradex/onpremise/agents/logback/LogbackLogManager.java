/*
 * Binds logback as the agent's LogManager and hands out framework loggers configured with the
 * agent's appenders. start sets the sl.logback property, binds this manager, auto-configures the
 * shared configuration, reports status and then clears the property. getFrameworkLogger follows
 * the same set-then-clear order around creating each logger. Failures in start are printed to
 * standard error and leave logging off, instead of stopping the host application.
 */
package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.LoggerContext;
import io.velradex.dependencies.ch.qos.logback.core.util.StatusPrinter;
import io.velradex.dependencies.org.slf4j.ILoggerFactory;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;
import io.velradex.onpremise.agents.infra.http.client.HttpClientLogging;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogManager;

public class LogbackLogManager implements LogManager {

    public static void activateSLLogbackConfiguration() {
        LogbackConfigurator.activateSLLogbackConfiguration();
    }

    public static void start() {

        try
        {
            activateSLLogbackConfiguration();

            LogFactory.bindLogManager(new LogbackLogManager());

            LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            LogbackConfigurator.autoConfigure();
            // Status lines are printed here only on errors or warnings, then printed in full after
            // the startup message.
            StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
            lc.getLogger("ROOT").info("SL-Logging started with configuration:{}", LogbackConfigurator.getLogConfiguration());

            StatusPrinter.print(lc);

            // configure logging for http client
            HttpClientLogging.configureLogsDebug();
            //restore customer logback configuration
            restoreAppLogbackConfiguration();
        }
        catch (Exception e) // do not fail, just disable logging
        {
            System.err.println("Failed to start logback, logs are disabled; error:" + e);
        }
    }

    public static void stop() {
        // Stops the current logback context as a whole, not only the agent's loggers.
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.stop();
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
        // Stays null when the slf4j factory is not a logback LoggerContext or when configuration
        // throws, so callers may receive null.
        Logger logger = null;
        try {

            ILoggerFactory iLoggerFactory = LoggerFactory.getILoggerFactory();
            if (iLoggerFactory instanceof LoggerContext) {
                logger = iLoggerFactory.getLogger(name);
                LogbackConfigurator.INSTANCE.configureLogger((LoggerContext) iLoggerFactory, logger);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs even on failure, so the sl.logback property never outlives a single call.
            restoreAppLogbackConfiguration();
        }
        return logger;
    }


    @Override
    public io.velradex.onpremise.agents.infra.logging.Level getConfiguredLogLevel() {

    	return LogbackConfigurator.getLogConfiguration().getLogLevel();
    }


    @Override
    public void httpLogsDebugOn(String rootLoggerName) {

        Logger logger = getFrameworkLogger(rootLoggerName);
        // Goes through getFrameworkLogger, so the logger first gets the agent's level and
        // appenders and its level is then overridden. httpLogsDebugOff does the same with OFF.
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger)logger, io.velradex.dependencies.ch.qos.logback.classic.Level.DEBUG);
    }

    @Override
    public void httpLogsDebugOff(String rootLoggerName) {

        Logger logger = getFrameworkLogger(rootLoggerName);
        LogbackConfigurator.INSTANCE.setLoggerLevel((io.velradex.dependencies.ch.qos.logback.classic.Logger)logger, io.velradex.dependencies.ch.qos.logback.classic.Level.OFF);
    }


    protected static void restoreAppLogbackConfiguration() {

        LogbackConfigurator.clearSLLogbackConfiguration();
    }


}
