package io.velradex.onpremise.agents.commons.logging;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.org.slf4j.helpers.FormattingTuple;
import io.velradex.dependencies.org.slf4j.helpers.MessageFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hands out the older agent's loggers. Every logger writes through this factory, which reads
 * LogConfiguration on each message: nothing is written while logging is disabled or the level is
 * OFF; lines go to the console and/or to {logsFolder}/{logFileName}.
 */
public class LogFactory implements ILogFactory {
    /**
     * There is one factory for the process, and its file writer and lock are shared by every
     * logger.
     */
    public static final LogFactory INSTANCE = new LogFactory();

    private PrintWriter fileWriter;
    private String openedFile;

    @Override
    public ILogger getLogger(String name) {
        // A logger holds only its name, so making one per call is cheap.
        return new FactoryLogger(name);
    }

    /**
     * For the hooks woven into the customer's classes: never throws.
     */
    public ILogger getLoggerSafe(String name) {
        try {
            return getLogger(name);
        } catch (Throwable e) {
            return NullLogger.INSTANCE;
        }
    }

    /**
     * Synchronized on the factory so that lines from different threads don't interleave and the
     * file is opened once. The configuration is read per message, so changes apply from the next
     * line.
     */
    private synchronized void write(Level level, String name, String message, Object[] args) {
        LogConfiguration configuration = LogConfiguration.getInstance();
        // With the level at INFO, DEBUG is dropped and WARN is written. OFF is above every level,
        // so nothing passes it.
        if (!configuration.isEnabled() || !level.isGreaterOrEqual(configuration.getLogLevel())) {
            return;
        }
        // Returning here skips the formatting work when no output is on.
        if (!configuration.isAppendToConsole() && !configuration.isAppendToFile()) {
            return;
        }
        // A trailing Throwable is taken as the throwable: info("x {}", "a", ex) gives "x a" plus
        // the stack trace of ex.
        FormattingTuple tuple = MessageFormatter.arrayFormat(message, args);
        // The line reads "time [thread] LEVEL name - message". A new SimpleDateFormat is made for
        // each line.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + Thread.currentThread().getName()
                + "] " + level + " " + name + " - " + tuple.getMessage();
        if (configuration.isAppendToConsole()) {
            System.out.println(line);
            if (tuple.getThrowable() != null) {
                tuple.getThrowable().printStackTrace(System.out);
            }
        }
        if (configuration.isAppendToFile()) {
            PrintWriter writer = getFileWriter(configuration);
            if (writer != null) {
                writer.println(line);
                if (tuple.getThrowable() != null) {
                    tuple.getThrowable().printStackTrace(writer);
                }
                // Flushing after every line keeps the file current even if dispose is never
                // called.
                writer.flush();
            }
        }
    }

    private PrintWriter getFileWriter(LogConfiguration configuration) {
        File file = new File(configuration.getLogsFolder(), configuration.getLogFileName());
        // The file is reopened only when the folder or file name changed since it was opened.
        if (fileWriter != null && file.getAbsolutePath().equals(openedFile)) {
            return fileWriter;
        }
        try {
            closeFile();
            // getAbsoluteFile gives a bare file name a parent folder, so mkdirs has something to
            // create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // Opened in append mode, so earlier lines in the file are kept.
            fileWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            openedFile = file.getAbsolutePath();
        } catch (Exception e) {
            System.err.println("Failed to open the log file '" + file + "': " + e);
            // File output is turned off in the shared configuration, so a failing open is not
            // retried on every line. Console output goes on, and null is returned.
            configuration.setAppendToFile(false);
        }
        return fileWriter;
    }

    /**
     * Called both from write, which already holds the lock, and from dispose. Java monitors are
     * reentrant, so this does not deadlock.
     */
    private synchronized void closeFile() {
        if (fileWriter != null) {
            fileWriter.close();
            fileWriter = null;
            openedFile = null;
        }
    }

    private class FactoryLogger implements ILogger {
        private final String name;

        FactoryLogger(String name) {
            this.name = name;
        }

        @Override
        public void trace(String message, Object... args) {
            write(Level.TRACE, name, message, args);
        }

        @Override
        public void debug(String message, Object... args) {
            write(Level.DEBUG, name, message, args);
        }

        @Override
        public void info(String message, Object... args) {
            write(Level.INFO, name, message, args);
        }

        @Override
        public void warning(String message, Object... args) {
            write(Level.WARN, name, message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write(Level.ERROR, name, message, args);
        }

        @Override
        public void dispose() {
            // This closes the file shared by all loggers, not just this one's.
            closeFile();
        }
    }
}
