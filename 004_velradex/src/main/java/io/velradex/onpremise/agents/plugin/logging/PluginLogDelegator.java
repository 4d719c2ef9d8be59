/*
 * Maps three logging APIs, Maven's Log, SLF4J's Logger through MarkerIgnoringBase, and ILogger,
 * onto one output that writes to the Maven console log, a java.util.logging file logger, or both.
 * Each logging method picks a Level and goes to the three-argument delegate, which drops lines
 * below the configured level and then tries the console and the file in turn. Formatted variants
 * first build the message with LogFormatAdapter.normalizedMessage. The level and both output
 * switches can change through Lombok accessors, and FileLoggerProvider sets logToFile to false
 * when it cannot open the log file, so they are read on every call.
 */
package io.velradex.onpremise.agents.plugin.logging;

import io.velradex.onpremise.agents.infra.logging.ILogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFormatAdapter;

import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.helpers.MarkerIgnoringBase;

public class PluginLogDelegator extends MarkerIgnoringBase implements Log, ILogger {

    /**
     * Added to console messages here and inserted by MavenLogImitatingFormatter into file lines,
     * so file messages are passed without it.
     */
    static final String PLUGIN_TAG = "- [Velradex Maven Plugin] - ";

    /**
     * A fixed name means every delegator in the JVM shares one java.util.logging logger and the
     * single file handler attached to it.
     */
    private static final String FILE_LOGGER_NAME = "SeaLight Maven Plugin";

    private Log log;

    @Getter @Setter private Level level;
    @Getter @Setter private boolean logToConsole;
    @Getter @Setter private boolean logToFile;

    private Logger fileLogger;

    public PluginLogDelegator(Log log, Level level, boolean logToConsole, boolean logToFile, String logFolder) {
        initFields(log, level, logToConsole, logToFile);
        // The provider gets this before construction ends and may call setLogToFile(false) and
        // warn on it, so initFields must run first to set log, level and logToConsole.
        fileLogger = new FileLoggerProvider(this, logFolder).provideFileLogger(logToFile, FILE_LOGGER_NAME);
    }

    /**
     * A provider built elsewhere carries its own delegator, so a file-opening failure switches off
     * file logging on that object, not necessarily on this one.
     */
    public PluginLogDelegator(Log log, Level level, boolean logToConsole, boolean logToFile, FileLoggerProvider fileLoggerProvider) {
        initFields(log, level, logToConsole, logToFile);
        fileLogger = fileLoggerProvider.provideFileLogger(logToFile, FILE_LOGGER_NAME);
    }

    private void initFields(Log log, Level level, boolean logToConsole, boolean logToFile) {
        this.log = log;
        // A null level falls back to INFO.
        this.level = level == null ? Level.INFO : level;
        this.logToConsole = logToConsole;
        this.logToFile = logToFile;
    }

    @Override
    public boolean isDebugEnabled() {
        // Uses the same check as delegate, so each isXEnabled tells whether a line at that level
        // passes the level filter; the console and file switches are not considered.
        return Level.DEBUG.enabledAt(level);
    }

    @Override
    public void debug(CharSequence charSequence) {
        delegate(Level.DEBUG, charSequence);
    }

    @Override
    public void debug(CharSequence charSequence, Throwable throwable) {
        delegate(Level.DEBUG, charSequence, throwable);
    }

    @Override
    public void debug(Throwable throwable) {
        // Throwable-only calls reach delegate with a null message, which the console and file
        // branches treat as a separate case.
        delegate(Level.DEBUG, throwable);
    }

    @Override
    public boolean isInfoEnabled() {
        return Level.INFO.enabledAt(level);
    }

    @Override
    public void info(CharSequence charSequence) {
        delegate(Level.INFO, charSequence);
    }

    @Override
    public void info(CharSequence charSequence, Throwable throwable) {
        delegate(Level.INFO, charSequence, throwable);
    }

    @Override
    public void info(Throwable throwable) {
        delegate(Level.INFO, throwable);
    }

    @Override
    public boolean isWarnEnabled() {
        return Level.WARNING.enabledAt(level);
    }

    @Override
    public void warn(CharSequence charSequence) {
        delegate(Level.WARNING, charSequence);
    }

    @Override
    public void warn(CharSequence charSequence, Throwable throwable) {
        delegate(Level.WARNING, charSequence, throwable);
    }

    @Override
    public void warn(Throwable throwable) {
        delegate(Level.WARNING, throwable);
    }

    @Override
    public boolean isErrorEnabled() {
        return Level.ERROR.enabledAt(level);
    }

    @Override
    public void error(CharSequence charSequence) {
        delegate(Level.ERROR, charSequence);
    }

    @Override
    public void error(CharSequence charSequence, Throwable throwable) {
        delegate(Level.ERROR, charSequence, throwable);
    }

    @Override
    public void error(Throwable throwable) {
        delegate(Level.ERROR, throwable);
    }





    @Override
    public void trace(String string) {
        delegate(Level.TRACE, string);
    }

    @Override
    public void trace(String format, Object arg) {
        // The message is formatted before delegate checks the level, so the formatting cost is
        // paid even when the line is then dropped.
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void trace(String format, Object... args) {
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void debug(String string) {
        delegate(Level.DEBUG, string);
    }

    @Override
    public void debug(String format, Object arg) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void debug(String format, Object... args) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void info(String string) {
        delegate(Level.INFO, string);
    }

    @Override
    public void info(String format, Object arg) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void info(String format, Object... args) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, args));
    }

    /**
     * These are not interface overrides; they are extra names that log at WARNING exactly like
     * warn.
     */
    public void warning(String string) {
        delegate(Level.WARNING, string);
    }

    public void warning(String format, Object arg) {
        delegate(Level.WARNING, LogFormatAdapter.normalizedMessage(format, arg));
    }

    public void warning(String format, Object... args) {
        delegate(Level.WARNING, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void error(String string) {
        delegate(Level.ERROR, string);
    }

    @Override
    public void error(String format, Object arg) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void error(String format, Object... args) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void error(String string, Throwable e) {
        delegate(Level.ERROR, string, e);
    }




    @Override
    public void warn(String msg) {
        delegate(Level.WARNING, msg);
    }

    @Override
    public void warn(String format, Object arg) {
        delegate(Level.WARNING, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void warn(String format, Object... arguments) {
        delegate(Level.WARNING, LogFormatAdapter.normalizedMessage(format, arguments));
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        delegate(Level.WARNING, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void warn(String msg, Throwable t) {
        delegate(Level.WARNING, msg, t);
    }



    @Override
    public boolean isTraceEnabled() {
        return Level.TRACE.enabledAt(level);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void trace(String msg, Throwable t) {
        delegate(Level.TRACE, msg, t);
    }


    @Override
    public void debug(String format, Object arg1, Object arg2) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void debug(String msg, Throwable t) {
        delegate(Level.DEBUG, msg, t);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void info(String msg, Throwable t) {
        delegate(Level.INFO, msg, t);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }




    /**
     * The two-argument overloads fill the missing message or throwable with null and share the
     * single filtering path below.
     */
    private void delegate(Level logLineLevel, CharSequence charSequence) {
        delegate(logLineLevel, charSequence, null);
    }

    private void delegate(Level logLineLevel, Throwable throwable) {
        delegate(logLineLevel, null, throwable);
    }

    private void delegate(Level logLineLevel, CharSequence charSequence, Throwable throwable) {
        // The level gate comes first, so a dropped line reaches neither output.
        if (!logLineLevel.enabledAt(level)) {
            return;
        }

        // Console and file are independent: either, both or neither may write, depending on the
        // two switches.
        logToConsole(logLineLevel, charSequence, throwable);
        logToFile(logLineLevel, charSequence, throwable);
    }

    private void logToConsole(Level logLineLevel, CharSequence charSequence, Throwable throwable) {
        if (!logToConsole) {
            return;
        }

        switch (logLineLevel) {
            // Maven's Log has no trace method, so TRACE falls through to DEBUG on the console.
            case TRACE:
            case DEBUG:
                if (charSequence == null) {
                    // Without a message, only the tag is sent with the throwable, so the console
                    // line still identifies the plugin.
                    log.debug(PLUGIN_TAG, throwable);
                } else if (throwable == null) {
                    log.debug(PLUGIN_TAG + charSequence);
                } else {
                    log.debug(PLUGIN_TAG + charSequence, throwable);
                }
                break;

            case INFO:
                if (charSequence == null) {
                    log.info(PLUGIN_TAG, throwable);
                } else if (throwable == null) {
                    log.info(PLUGIN_TAG + charSequence);
                } else {
                    log.info(PLUGIN_TAG + charSequence, throwable);
                }
                break;

            case WARNING:
                if (charSequence == null) {
                    log.warn(PLUGIN_TAG, throwable);
                } else if (throwable == null) {
                    log.warn(PLUGIN_TAG + charSequence);
                } else {
                    log.warn(PLUGIN_TAG + charSequence, throwable);
                }
                break;

            case ERROR:
                if (charSequence == null) {
                    log.error(PLUGIN_TAG, throwable);
                } else if (throwable == null) {
                    log.error(PLUGIN_TAG + charSequence);
                } else {
                    log.error(PLUGIN_TAG + charSequence, throwable);
                }
                break;

            // Any other Level constant prints nothing on the console, but logToFile below may
            // still write it.
            default:
                break;
        }
    }

    private void logToFile(Level logLineLevel, CharSequence charSequence, Throwable throwable) {
        if (!logToFile) {
            return;
        }

        if (charSequence == null) {
            // An empty message is passed so the formatter prints the tag followed by the stack
            // trace.
            fileLogger.log(logLineLevel.toJulLevel(), "", throwable);
        } else if (throwable == null) {
            fileLogger.log(logLineLevel.toJulLevel(), charSequence.toString());
        } else {
            fileLogger.log(logLineLevel.toJulLevel(), charSequence.toString(), throwable);
        }
    }
}
