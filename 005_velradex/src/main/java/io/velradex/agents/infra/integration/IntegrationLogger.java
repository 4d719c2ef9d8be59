package io.velradex.agents.infra.integration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * Holds one logger shared by the integration classes; a plugin host can swap in its own before
 * use.
 */
public class IntegrationLogger {

    private static Logger logger;

    /**
     * Lazily falls back to a console logger when no plugin logger was set first.
     */
    public static Logger getLogger() {
        if (logger == null) {
            logger = LogFactory.createConsoleLogger();
        }
        return logger;
    }

    public static void setPluginLogger(Logger pluginLogger) {
        IntegrationLogger.logger = pluginLogger;
    }

    /**
     * Reads the field directly, so if nothing called getLogger or setPluginLogger first, logger is
     * null and the else branch throws.
     */
    public static void logStatus(String message) {
        if (logger instanceof ConsoleLogger) {
            ConsoleLogger consoleLogger = (ConsoleLogger) logger;
            consoleLogger.status(message);
        } else {
            logger.info(message);
        }
    }

}
