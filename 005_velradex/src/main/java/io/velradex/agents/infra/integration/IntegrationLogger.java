/*
 * Keeps one process-wide logger, created as a console logger on first request unless a plugin
 * logger was set before; status messages go to the console logger's status method, or to info for
 * any other logger.
 */
package io.velradex.agents.infra.integration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class IntegrationLogger {

    private static Logger logger;

    public static Logger getLogger() {
        if (logger == null) {
            logger = LogFactory.createConsoleLogger();
        }
        return logger;
    }

    /**
     * Classes that store getLogger() in a static field when they load, such as
     * PluginVersionResolver and GradleIntegration, keep the earlier logger, so this must run
     * before they load.
     */
    public static void setPluginLogger(Logger pluginLogger) {
        IntegrationLogger.logger = pluginLogger;
    }

    /**
     * Goes through getLogger, so a console logger is created when nothing was set first.
     */
    public static void logStatus(String message) {
        Logger logger = getLogger();
        if (logger instanceof ConsoleLogger) {
            ConsoleLogger consoleLogger = (ConsoleLogger) logger;
            consoleLogger.status(message);
        } else {
            logger.info(message);
        }
    }

}
