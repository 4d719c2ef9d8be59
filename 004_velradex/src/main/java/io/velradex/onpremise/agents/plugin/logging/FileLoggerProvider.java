/*
 * Supplies the java.util.logging logger the plugin writes to file. The first time a named logger
 * is requested with file logging on, it attaches an appending FileHandler and the Maven-style
 * formatter. The file is sl-maven-plugin.log inside the given folder, or a relative path when no
 * folder is set. If the handler cannot be opened, file logging is turned off on the delegator and
 * one console warning is printed, and a static flag limits that warning to one per JVM until it is
 * reset.
 */
package io.velradex.onpremise.agents.plugin.logging;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class FileLoggerProvider {

    static final String LOG_FILE_NAME = "sl-maven-plugin.log";

    /**
     * Static, so the flag is shared by every provider in the JVM, not kept per instance.
     */
    private static boolean failureLoggedBefore = false;

    private final PluginLogDelegator logDelegator;
    private final String logFolder;

    public FileLoggerProvider(PluginLogDelegator logDelegator, String logFolder) {
        this.logDelegator = logDelegator;
        this.logFolder = logFolder;
    }

    public Logger provideFileLogger(boolean logToFile, String loggerName) {
        Logger logger = Logger.getLogger(loggerName);

        // Logger.getLogger returns the same instance for a name, so a later call for that name
        // finds the handler and does not add a second one.
        if (logToFile && logger.getHandlers().length == 0) { // attach the file handler only once per logger
            try {
                String logFilePath;

                if (StringUtils.isNotEmpty(logFolder)) {
                    // mkdir creates only the last directory and its result is ignored; if a parent
                    // is missing, the FileHandler below throws IOException and the catch block
                    // takes over.
                    new File(logFolder).mkdir();
                    logFilePath = logFolder + File.separator + LOG_FILE_NAME;
                } else {
                    logFilePath = LOG_FILE_NAME;
                }

                // The true argument opens the file in append mode, so earlier runs' lines are
                // kept.
                FileHandler fileHandler = new FileHandler(logFilePath, true);

                fileHandler.setFormatter(new MavenLogImitatingFormatter());
                logger.addHandler(fileHandler);
                // Keeps these records away from parent handlers, so file lines are not also echoed
                // by the root console handler.
                logger.setUseParentHandlers(false);

            } catch (IOException e) {
                // Only the first failure in the JVM disables file logging and warns; later
                // failures return the logger unchanged.
                if (!failureLoggedBefore) {
                    failureLoggedBefore = true;
                    logDelegator.setLogToFile(false);
                    warnOnConsoleLoggerCreationError(e);
                }
            }
        }

        return logger;
    }

    private void warnOnConsoleLoggerCreationError(IOException e) {
        // The warning must reach the console even when console output is off, so the switch is
        // forced on and the saved values are restored afterwards.
        boolean originalLogToConsole = logDelegator.isLogToConsole();
        Level originalLevel = logDelegator.getLevel();

        logDelegator.setLogToConsole(true);
        logDelegator.warn(String.format("Couldn't create file logger for VelraDex maven-plugin: %s", e.toString()));

        logDelegator.setLogToConsole(originalLogToConsole);
        logDelegator.setLevel(originalLevel);
    }

    /**
     * Package-private; clears the flag so the next failure disables file logging and warns again.
     */
    static void resetFailureLoggedBefore() {
        failureLoggedBefore = false;
    }
}
