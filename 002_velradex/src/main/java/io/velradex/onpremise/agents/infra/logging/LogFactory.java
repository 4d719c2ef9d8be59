package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.LoggerFactory;

public class LogFactory {
    /**
     * Static and replaceable at any time through bindLogManager; loggers already handed out are
     * not affected.
     */
    private static LogManager logManager = new DefaultLogManager();

    /** The level of the console loggers created from now on. */
    private static Level consoleLogLevel = Level.INFO;

    public static void bindLogManager(LogManager logManager) {
        LogFactory.logManager = logManager;
    }

    public static Logger getLogger(String name) {
        Logger logger = logManager.getFrameworkLogger(name);

        // A null from the manager means it has no logger for this name.
        if (logger == null) {
            logger = LoggerFactory.getLogger(name);
        }

        return logger;
    }

    public static Logger getLogger(Class<?> clazz) {
        Logger logger = logManager.getFrameworkLogger(clazz);

        if (logger == null) {
            // The simple name, not the fully qualified one, so same-named classes in different
            // packages share a logger.
            logger = LoggerFactory.getLogger(clazz.getSimpleName());
        }

        return logger;
    }
    
	public static ConsoleLogger createConsoleLogger() {
		return new ConsoleLogger(ConsoleLogger.getComponentTag(), consoleLogLevel);
	}

	public static void setConsoleLogLevel(Level level) {
		consoleLogLevel = level;
	}
	
	public static ConsoleLogger createConsoleLogger(String context) {
		// With the default tag and context "x" the prefix becomes "[Velradex:x]".
		return new ConsoleLogger(ConsoleLogger.getComponentTag() + ":" + context, consoleLogLevel);
	}
	
    /** True when a line at this level is written under the level the bound log manager is configured at. */
    public static boolean isLogEnabled(Level level) {
        return level.enabledAt(logManager.getConfiguredLogLevel());
    }

    public static LogManager getLogManager() {
        return logManager;
    }

    private LogFactory() {
        logManager = new DefaultLogManager();
    }
}
