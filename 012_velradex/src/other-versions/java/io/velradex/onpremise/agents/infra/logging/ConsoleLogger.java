/*
 * Implements the SLF4J Logger interface by printing directly to console streams. Each line is
 * prefixed with a component tag, the first two characters of the agent id and a level tag. Every
 * public trace, debug, info, warn and error overload funnels into the private log methods, which
 * decide whether to print, build the prefixed text and pick a stream: ERROR goes to the stderr
 * stream, and every other level goes to stdout. A message prints when its level is enabled at the
 * logger's level, when it is ERROR, or when it carries the ALWAYS_PRINT marker that the status
 * methods use. The component tag is static and shared, while level, context and prefix are set per
 * instance at construction.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.Marker;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.utils.SlMsgFormatter;
import io.velradex.onpremise.agents.infra.utils.SlStringBuilderWriter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.EnumMap;

/**
 * Console(blocking writes), simple implementation for logger
 */
public class ConsoleLogger implements Logger {

    /**
     * Initial value of the shared component tag, used by the Level-only constructor until
     * initComponentTag replaces it.
     */
    public static final String DEFAULT_COMPONENT_TAG = "Velradex";
    
    /**
     * Two bracketed fields: the context tag, then a shortened agent id.
     */
    private static final String PREFIX_DEFAULT_FMT = "[%s] [%s]";
    /**
     * Static and mutable, so every logger shares it; it is read only when a logger is built
     * through the Level-only constructor.
     */
    private static String componentTag = DEFAULT_COMPONENT_TAG;
    private final Level level;
    private String context;
    /**
     * Computed once in the constructor from the context and the agent id, then reused for every
     * line.
     */
    private String prefix;


    /**
     * Read once when the class loads; only its first two characters reach the output.
     */
    private static final String agentId = AgentId.getAgentId();
    /**
     * Per-instance map from level to destination stream, filled in the constructor.
     */
    private final EnumMap<Level, PrintStream> levelPrintStreamMap = new EnumMap<>(Level.class);
    
    
    /**
     * Level tag placed after the prefix. INFO has none, so plain info lines read as just the
     * prefix and the message.
     */
    private static final EnumMap<Level, String> LEVEL_PREFIX_MAP = new EnumMap<>(Level.class);

    static {
        LEVEL_PREFIX_MAP.put(Level.ALL, ""); //will not be used
        LEVEL_PREFIX_MAP.put(Level.TRACE, "[TRACE] - ");
        LEVEL_PREFIX_MAP.put(Level.DEBUG, "[DEBUG] - ");
        LEVEL_PREFIX_MAP.put(Level.INFO, "");
        LEVEL_PREFIX_MAP.put(Level.WARN, "[WARN] - ");
        LEVEL_PREFIX_MAP.put(Level.ERROR, "[ERROR] - ");        
    }

    public static String formattedPrefix(String contextTag) {
        // Example: context "Velradex" and an agent id starting "ab" give "[Velradex] [ab]".
        return String.format(PREFIX_DEFAULT_FMT, contextTag, StringUtils.getFirstNChars(agentId, 2));
    }

    /**
     * Changes the tag only for loggers built afterwards through ConsoleLogger(Level); existing
     * loggers keep the prefix they computed when they were constructed.
     */
    public static void initComponentTag(String tag) {
        componentTag = tag;
    }
    
    public static String getComponentTag() {
        return componentTag;
    }

    /**
     * Defaults the level to INFO and writes to System.out and System.err.
     */
    public ConsoleLogger(String context) {
        this(context, Level.INFO);
    }

    /**
     * Uses the shared component tag, as it stands at this moment, as the context.
     */
    public ConsoleLogger(Level level) {
        this(componentTag, level);
    }

    public ConsoleLogger(String context, Level level) {
        this(context, level, System.out, System.err);
    }

    /**
     * All other constructors delegate here; passing custom streams lets output be captured instead
     * of going to the console.
     */
    public ConsoleLogger(String context, Level level, PrintStream stdOut, PrintStream stdErr) {
        this.context = context;
        this.prefix = formattedPrefix(context);
        this.level = level;
        initLevelPrintStreamMap(stdOut, stdErr);
    }

    /**
     * Only ERROR is routed to stdErr; ALL through WARN share stdOut.
     */
    private void initLevelPrintStreamMap(PrintStream stdOut, PrintStream stdErr) {
        levelPrintStreamMap.put(Level.ALL, stdOut);
        levelPrintStreamMap.put(Level.TRACE, stdOut);
        levelPrintStreamMap.put(Level.DEBUG, stdOut);
        levelPrintStreamMap.put(Level.INFO, stdOut);
        levelPrintStreamMap.put(Level.WARN, stdOut);
        levelPrintStreamMap.put(Level.ERROR, stdErr);
    }

    public String getPrefix(){
        return prefix;
    }

    public Level getLevel() {
        return level;
    }


    /**
     * ERROR is always enabled, whatever level the logger was built with; every other level defers
     * to Level.enabledAt against this logger's level.
     */
    private boolean isLogLevelEnabled(Level logLevel) {
        return Level.ERROR.equals(logLevel) || logLevel.enabledAt(level);
    }

    /**
     * Compared by reference, so only the ALWAYS_PRINT instance itself bypasses the level check.
     */
    private boolean isLogLevelEnabled(Marker marker, Level logLevel) {
        return SlMarkers.ALWAYS_PRINT == marker || isLogLevelEnabled(logLevel);
    }

    /**
     * Writes one whole line with println on the stream chosen for the level.
     */
    private void printLog(Level logLevel, String msg) {
        levelPrintStreamMap.get(logLevel).println(msg);
    }

    private void log(Level logLevel, boolean checkLevel, String msg) {
        log(logLevel, checkLevel, true, msg);
    }

    /**
     * When checkLevel is false, the enabled test is skipped entirely, which is how ALWAYS_PRINT
     * messages get through. When format is false, msg already carries the prefix.
     */
    private void log(Level logLevel, boolean checkLevel, boolean format, String msg){
        if (!checkLevel || isLogLevelEnabled(logLevel)) {
            String msgToPrint = format ? format(logLevel, msg) : msg;
            printLog(logLevel, msgToPrint);
        }
    }

    /**
     * The format(...) overloads add the prefix and substitute the arguments, so the inner call
     * passes format=false to avoid adding the prefix twice. The message is built even when the
     * level turns out to be disabled.
     */
    private void log(Level logLevel, boolean checkLevel, String format, Object arg) {
        log(logLevel, checkLevel, false, format(logLevel, format, arg));
    }

    private void log(Level logLevel, boolean checkLevel, String format, Object arg1, Object arg2) {
        log(logLevel, checkLevel, false, format(logLevel, format, arg1, arg2));
    }

    private void log(Level logLevel, boolean checkLevel, String format, Object... args) {
        log(logLevel, checkLevel, false, format(logLevel, format, args));
    }

    /**
     * Appends the stack trace to msg and then adds the prefix; the marker-taking Throwable
     * variants use this.
     */
    private void log(Level logLevel, boolean checkLevel, String msg, Throwable t) {
        log(logLevel, checkLevel, false, format(logLevel, messageWithThrowable(msg, t)));
    }

    /**
     * The marker check uses equals, so a null or any other marker keeps the normal level check;
     * only ALWAYS_PRINT turns it off.
     */
    private void log(Marker marker, Level logLevel, String msg) {
        log(logLevel, !SlMarkers.ALWAYS_PRINT.equals(marker), msg);
    }

    private void log(Marker marker, Level logLevel, String format, Object arg) {
        log(logLevel, !SlMarkers.ALWAYS_PRINT.equals(marker), format, arg);
    }

    private void log(Marker marker, Level logLevel, String msg, Throwable t) {
        log(logLevel, !SlMarkers.ALWAYS_PRINT.equals(marker), msg, t);
    }

    private void log(Marker marker, Level logLevel, String format, Object arg1, Object arg2) {
        log(logLevel, !SlMarkers.ALWAYS_PRINT.equals(marker), format, arg1, arg2);
    }

    private void log(Marker marker, Level logLevel, String format, Object... args) {
        log(logLevel, !SlMarkers.ALWAYS_PRINT.equals(marker), format, args);
    }

    /**
     * Routes through status, so the text prints at INFO with the level check bypassed.
     */
    @Deprecated
    public void println(String text) {
        status(text);
    }

    /**
     * Goes to error, which is always enabled and writes to the stderr stream.
     */
    @Deprecated
    public void printError(String text) {
        error(text);
    }

    /**
     * Example: the message "upload" and an IOException give "upload, error: " followed by the
     * printed stack trace of t. t must be non-null, because printStackTrace is called on it.
     */
    private String messageWithThrowable(String message, Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append(message).append(", error: ");
        appendStackTrace(sb, t);

        return sb.toString();
    }


    /**
     * The trace is written through a PrintWriter that wraps an SlStringBuilderWriter built around
     * sb.
     */
    private void appendStackTrace(StringBuilder sb, Throwable t) {
        Writer stringBuilderWriter = new SlStringBuilderWriter(sb);
        t.printStackTrace(new PrintWriter(stringBuilderWriter));
    }

    /**
     * Example: the prefix "[Velradex] [ab]" at WARN gives "[Velradex] [ab] - [WARN] - "; at INFO
     * it gives "[Velradex] [ab] - ".
     */
    private StringBuilder createMessageStringBuilder(Level logLevel) {
        StringBuilder sb = new StringBuilder();
        return sb.append(prefix)
                .append(" - ")
                .append(LEVEL_PREFIX_MAP.get(logLevel));
    }

    private String format(Level logLevel, String msg) {
        return createMessageStringBuilder(logLevel).append(msg).toString();
    }

    /**
     * Substitution of arg into the pattern is left to SlMsgFormatter.normalizedMessage, which
     * receives the builder already holding the prefix.
     */
    private String format(Level logLevel, String format, Object arg) {
        return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, arg);
    }

    private String format(Level logLevel, String format, Object arg1, Object arg2) {
        return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, arg1, arg2);
    }

    private String format(Level logLevel, String format, Object... args) {
        return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, args);
    }


    /**
     * Interface Logger overrides only
     */

    @Override
    public String getName() {
        return context;
    }

    @Override
    public boolean isTraceEnabled() {
        // Unlike the other isXxxEnabled methods, this calls Level.enabledAt directly rather than
        // going through isLogLevelEnabled.
        return Level.TRACE.enabledAt(level);
    }

    @Override
    public void trace(String string) {
        log(Level.TRACE, true, string);
    }

    @Override
    public void trace(String format, Object arg) {
        log(Level.TRACE, true, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        log(Level.TRACE, true, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... args) {
        log(Level.TRACE, true, format, args);
    }

    @Override
    public void trace(String text, Throwable t) {
        // The stack trace is rendered before the level check, so it is built even when TRACE is
        // off; the result is then prefixed like a plain message.
        log(Level.TRACE, true, messageWithThrowable(text, t));
    }

    @Override
    public boolean isTraceEnabled(Marker marker) {
        return isLogLevelEnabled(marker, Level.TRACE);
    }

    @Override
    public void trace(Marker marker, String msg) {
        log(marker, Level.TRACE, msg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        log(marker, Level.TRACE, format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        log(marker, Level.TRACE, format, arg1, arg2);
    }


    @Override
    public void trace(Marker marker, String format, Object... args) {
        log(marker, Level.TRACE, format, args);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        log(marker, Level.TRACE, msg, t);
    }

    @Override
    public boolean isDebugEnabled() {
        return isLogLevelEnabled(Level.DEBUG);
    }

    @Override
    public void debug(String string) {
        log(Level.DEBUG, true, string);
    }

    @Override
    public void debug(String format, Object arg) {
        log(Level.DEBUG, true, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(Level.DEBUG, true, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... args) {
        log(Level.DEBUG, true, format, args);
    }

    @Override
    public void debug(String text, Throwable t) {
        log(Level.DEBUG, true, messageWithThrowable(text, t));
    }

    @Override
    public boolean isDebugEnabled(Marker marker) {
        return isLogLevelEnabled(marker, Level.DEBUG);
    }

    @Override
    public void debug(Marker marker, String msg) {
        log(marker, Level.DEBUG, msg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        log(marker, Level.DEBUG, format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        log(marker, Level.DEBUG, format, arg1, arg2);
    }


    @Override
    public void debug(Marker marker, String format, Object... args) {
        log(marker, Level.DEBUG, format, args);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        log(marker, Level.DEBUG, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLogLevelEnabled(Level.INFO);
    }

    @Override
    public void info(String string) {
        log(Level.INFO, true, string);
    }

    @Override
    public void info(String format, Object arg) {
        log(Level.INFO, true, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(Level.INFO, true, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... args) {
        log(Level.INFO, true, format, args);
    }


    @Override
    public void info(String text, Throwable t) {
        log(Level.INFO, true, messageWithThrowable(text, t));
    }

    @Override
    public boolean isInfoEnabled(Marker marker) {
        return isLogLevelEnabled(marker, Level.INFO);
    }

    @Override
    public void info(Marker marker, String msg) {
        log(marker, Level.INFO, msg);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        log(marker, Level.INFO, format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        log(marker, Level.INFO, format, arg1, arg2);
    }


    @Override
    public void info(Marker marker, String format, Object... args) {
        log(marker, Level.INFO, format, args);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        log(marker, Level.INFO, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLogLevelEnabled(Level.WARN);
    }

    @Override
    public void warn(String string) {
        log(Level.WARN, true, string);
    }

    @Override
    public void warn(String format, Object arg) {
        log(Level.WARN, true, format, arg);
    }

    @Override
    public void warn(String format, Object... args) {
        log(Level.WARN, true, format, args);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(Level.WARN, true, format, arg1, arg2);
    }


    @Override
    public void warn(String text, Throwable t) {
        log(Level.WARN, true, messageWithThrowable(text, t));
    }

    @Override
    public boolean isWarnEnabled(Marker marker) {
        return isLogLevelEnabled(marker, Level.WARN);
    }

    @Override
    public void warn(Marker marker, String msg) {
        log(marker, Level.WARN, msg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        log(marker, Level.WARN, format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        log(marker, Level.WARN, format, arg1, arg2);
    }


    @Override
    public void warn(Marker marker, String format, Object... args) {
        log(marker, Level.WARN, format, args);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        log(marker, Level.WARN, msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        // Always true, because isLogLevelEnabled treats ERROR as enabled at every level.
        return isLogLevelEnabled(Level.ERROR);
    }

    @Override
    public void error(String string) {
        log(Level.ERROR, true, string);
    }

    @Override
    public void error(String format, Object arg) {
        log(Level.ERROR, true, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(Level.ERROR, true, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... args) {
        log(Level.ERROR, true, format, args);
    }

    @Override
    public void error(String string, Throwable e) {
        log(Level.ERROR, true, messageWithThrowable(string, e));
    }

    @Override
    public boolean isErrorEnabled(Marker marker) {
        return isLogLevelEnabled(marker, Level.ERROR);
    }

    @Override
    public void error(Marker marker, String msg) {
        log(marker, Level.ERROR, msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        log(marker, Level.ERROR, format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        log(marker, Level.ERROR, format, arg1, arg2);
    }


    @Override
    public void error(Marker marker, String format, Object... args) {
        log(marker, Level.ERROR, format, args);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        log(marker, Level.ERROR, msg, t);
    }

    /**
     * status messages use the ALWAYS_PRINT marker at INFO, so they print at any configured level,
     * on the stdout stream and with no level tag.
     */
    public void status(String message) {
       info(SlMarkers.ALWAYS_PRINT, message);
    }

    public void status(String format, Object arg) {
        info(SlMarkers.ALWAYS_PRINT, format, arg);
    }

    public void status(String format, Object arg1, Object arg2) {
        info(SlMarkers.ALWAYS_PRINT, format, arg1, arg2);
    }


    public void status(String format, Object... args) {
        info(SlMarkers.ALWAYS_PRINT, format, args);
    }

    public void status(String msg, Throwable t) {
        // With a Throwable, messageWithThrowable joins the message and the stack trace before the
        // prefix is added.
        info(SlMarkers.ALWAYS_PRINT, msg, t);
    }

}
