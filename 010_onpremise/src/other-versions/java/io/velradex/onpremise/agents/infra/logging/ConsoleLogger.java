/*
 * Writes SLF4J log calls to standard output, or to standard error for errors, filtered by a level
 * fixed when the logger is built. Each line is prefixed with a bracketed context tag and the first
 * two characters of the agent id, computed once per logger. The overloads format their arguments
 * through LogFormatAdapter and pass the text to per-level print methods, which check the level
 * before printing. Error output is never filtered.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.helpers.MarkerIgnoringBase;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConsoleLogger extends MarkerIgnoringBase {
    public final static String   DEFAULT_COMPONENT_TAG = "Velradex";
    /**
     * Yields e.g. "[Velradex] [a1]" for context Velradex and an agent id starting with a1.
     */
    private static final String  PREFIX_DEFALUT_FMT    = "[%s] [%s]";

    /**
     * Static and mutable. initComponentTag affects only loggers created later with the level-only
     * constructor, and existing loggers keep the prefix they already built.
     */
    private static String        componentTag          = DEFAULT_COMPONENT_TAG;
    private final Level          level;
    private String               prefix                = null;
    /**
     * Read once when the class loads, so every prefix uses the id as it was at that moment.
     */
    private final static String  agentId               = AgentId.getAgentId();

    public static String formattedPrefix(String contextTag) {
        return String.format(PREFIX_DEFALUT_FMT, contextTag, StringUtils.getFirstNChars(agentId, 2));
    }

    // this will change the default prefix
    public static void initComponentTag(String tag) {
        componentTag = tag;
    }

    public static String getComponentTag() {
        return componentTag;
    }

    /**
     * Defaults to the INFO level.
     */
    public ConsoleLogger(String context) {
        this(context, Level.INFO);
    }

    /**
     * Uses the component tag current at construction as the context.
     */
    public ConsoleLogger(Level level) {
        this(componentTag, level);
    }

    public ConsoleLogger(String context, Level level) {
        this.prefix = formattedPrefix(context);
        this.level = level;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Prints with no level check; the level-filtered paths reach it through printInfo, printWarn,
     * printDebug and printTrace.
     */
    public void println(String text) {
        System.out.println(format(text));
    }

    // same as println
    public void status(String message) {
        println(message);
    }

    /**
     * Info lines get no level marker, unlike warn, debug and trace lines.
     */
    private void printInfo(String text) {
        if (isInfoEnabled() ) {
            println(text);
        }
    }

    public void printWarn(String text) {
        if (isWarnEnabled()) {
            println("[WARN] - " + text);
        }
    }

    public void printError(String text, Throwable t) {
        printError(messageWithThrowable(text, t));
    }

    /**
     * Only errors go to standard error. isErrorEnabled always returns true, so this check never
     * suppresses output.
     */
    public void printError(String text) {
        if (isErrorEnabled() ) {
            System.err.println(format(text));
        }
    }

    public void printDebug(String text) {
        if (isDebugEnabled()) {
            println("[DEBUG] - " + text);
        }
    }

    public void printTrace(String text) {
        if (isTraceEnabled()) {
            println("[TRACE] - " + text);
        }
    }

    private String messageWithThrowable(String message, Throwable t) {
        return message + ", error: " + toStringException(t);
    }

    /**
     * Captures the full stack trace text, including any causes, as one string appended after the
     * message.
     */
    private String toStringException(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String s = sw.toString();
        return s;
    }

    /**
     * Produces e.g. "[Velradex] [a1] - started".
     */
    private String format(String msg) {
        return String.format("%s - %s", prefix, msg);
    }

    @Override
    public boolean isTraceEnabled() {
        // Level.enabledAt decides whether this logger's level admits TRACE; the other is...Enabled
        // methods work the same way.
        return Level.TRACE.enabledAt(level);
    }

    public void trace(String string) {
        printTrace(string);
    }

    public void trace(String format, Object arg) {
        printTrace(LogFormatAdapter.normalizedMessage(format, arg));
    }

    public void trace(String format, Object arg1, Object arg2) {
        printTrace(LogFormatAdapter.normalizedMessage(format,arg1, arg2));
    }

    public void trace(String format, Object... args) {
        printTrace(LogFormatAdapter.normalizedMessage(format,args));
    }

    public void trace(String text, Throwable t) {
        printTrace(messageWithThrowable(text, t));
    }

    @Override
    public boolean isDebugEnabled() {
        return Level.DEBUG.enabledAt(level);
    }

    public void debug(String string) {
        printDebug(string);
    }

    public void debug(String format, Object arg) {
        printDebug(LogFormatAdapter.normalizedMessage(format, arg));
    }

    public void debug(String format, Object arg1, Object arg2) {
        printDebug(LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    public void debug(String format, Object... args) {
        printDebug(LogFormatAdapter.normalizedMessage(format, args));
    }

    public void debug(String text, Throwable t) {
        printDebug(messageWithThrowable(text, t));
    }

    @Override
    public boolean isInfoEnabled() {
        return Level.INFO.enabledAt(level);
    }

    public void info(String string) {
        printInfo(string);
    }

    public void info(String format, Object arg) {
        printInfo(LogFormatAdapter.normalizedMessage(format, arg));
    }

    public void info(String format, Object arg1, Object arg2) {
        printInfo(LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    public void info(String format, Object... args) {
        printInfo(LogFormatAdapter.normalizedMessage(format, args));
    }

    public void info(String text, Throwable t) {
        printInfo(messageWithThrowable(text, t));
    }

    @Override
    public boolean isWarnEnabled() {
        return Level.WARN.enabledAt(level);
    }

    @Override
    public void warn(String string) {
        printWarn(string);
    }

    @Override
    public void warn(String format, Object arg) {
        printWarn(LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void warn(String format, Object... args) {
        printWarn(LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        printWarn(LogFormatAdapter.normalizedMessage(format,arg1, arg2));
    }

    public void warn(String text, Throwable t) {
        printWarn(messageWithThrowable(text, t));
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void error(String string) {
        printError(string);
    }

    @Override
    public void error(String format, Object arg) {
        // These two overloads normalize only the format and apply String.format directly. The
        // varargs error overload and the other levels use normalizedMessage instead.
        printError(String.format(LogFormatAdapter.normalizeFormat(format), arg));
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        printError(String.format(LogFormatAdapter.normalizeFormat(format), arg1, arg2));
    }

    public void error(String format, Object... args) {
        printError(LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void error(String string, Throwable e) {
        printError(string, e);
    }


    public Level getLevel() {
        return level;
    }
}
