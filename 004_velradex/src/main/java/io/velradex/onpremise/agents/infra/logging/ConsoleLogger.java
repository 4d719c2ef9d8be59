/*
 * Writes agent log lines and user-facing status lines to the console through the slf4j Logger API.
 * Every level, with or without a marker and with any argument shape, funnels into the private log
 * overloads. These check the level unless the ALWAYS_PRINT marker is given, build the text as
 * per-logger prefix plus level tag plus message, and hand it to printLog, which picks stdout or
 * stderr by level. Status calls take a separate route: they skip the level check, use a fixed
 * status prefix instead of the logger prefix, go silent whenever the sl.quiet system property is
 * true, and print to the INFO stream. The component tag is static and shared by all instances.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.logging.status.PlaceholdersValues;
import io.velradex.onpremise.agents.infra.utils.SlMsgFormatter;
import io.velradex.onpremise.agents.infra.utils.SlStringBuilderWriter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.consolemsg.ConsoleMessage;
import io.velradex.onpremise.consolemsg.ConsoleMessageText;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.EnumMap;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.dependencies.org.slf4j.Marker;

public class ConsoleLogger implements Logger {
	public static final String DEFAULT_COMPONENT_TAG = "[SL]";
	/**
	 * Filled by formattedPrefix with the context tag and the agent id cut by
	 * StringUtils.getFirstNChars to 2, so context "[SL]" gives "[SL] [" plus those characters plus
	 * "] - ".
	 */
	private static final String PREFIX_DEFAULT_FMT = "%s [%s] - ";
	private static final String STATUS_MESSAGE_PREFIX = "[VelraDex] ";
	/**
	 * Type tags for status lines, placed after STATUS_MESSAGE_PREFIX, so an error status reads
	 * status prefix, then "[ERROR] ", then the text.
	 */
	private static final String STATUS_MESSAGE_ERROR_PREFIX = "[ERROR] ";
	private static final String STATUS_MESSAGE_WARNING_PREFIX = "[WARNING] ";
	/**
	 * Indent used by statusMessageLinesAndCode for each detail line and for the trailing see-more
	 * and code lines.
	 */
	private static final String MULTILINE_INDENT = "  ";
	private static final String SEE_MORE_URL = "See more: https://docs.example/issues";
	private static final String ISSUE_CODE = "Code: ";

	/**
	 * Static and mutable; the no-arg and Level-only constructors read it, and it is baked into
	 * each logger's prefix at construction.
	 */
	private static String componentTag = DEFAULT_COMPONENT_TAG;
	private final Level level;
	private final String context;
	private final String prefix;
	/**
	 * Resolved once when the class initializes; it appears in prefixes only in the shortened form
	 * that formattedPrefix produces.
	 */
	private static final String agentId = AgentId.getAgentId();
	/**
	 * Per-instance routing from level to stream, filled by the constructor: ERROR goes to stderr
	 * and every other level to stdout.
	 */
	private final EnumMap<Level, PrintStream> levelPrintStreamMap = new EnumMap<>(Level.class);

	/**
	 * Level tags inserted after the logger prefix; ALL and INFO add nothing, so an info line is
	 * just prefix plus message.
	 */
	private static final EnumMap<Level, String> LEVEL_PREFIX_MAP = new EnumMap<>(Level.class);

	static {
		LEVEL_PREFIX_MAP.put(Level.ALL, "");
		LEVEL_PREFIX_MAP.put(Level.TRACE, "[TRACE] - ");
		LEVEL_PREFIX_MAP.put(Level.DEBUG, "[DEBUG] - ");
		LEVEL_PREFIX_MAP.put(Level.INFO, "");
		LEVEL_PREFIX_MAP.put(Level.WARN, "[WARN] - ");
		LEVEL_PREFIX_MAP.put(Level.ERROR, "[ERROR] - ");
	}

	public static String formattedPrefix(String contextTag) {
		return String.format(PREFIX_DEFAULT_FMT, contextTag, StringUtils.getFirstNChars(agentId, 2));
	}

	/**
	 * Only loggers constructed after this call carry the new tag, because existing instances
	 * computed their prefix already.
	 */
	public static void initComponentTag(String tag) {
		componentTag = tag;
	}

	public static String getComponentTag() {
		return componentTag;
	}

	public ConsoleLogger() {
		this(componentTag);
	}

	/**
	 * Defaults the level to INFO.
	 */
	public ConsoleLogger(String context) {
		this(context, Level.INFO);
	}

	public ConsoleLogger(Level level) {
		this(componentTag, level);
	}

	/**
	 * Captures System.out and System.err as they are at this moment, so a later System.setOut or
	 * System.setErr does not redirect this logger.
	 */
	public ConsoleLogger(String context, Level level) {

		this(context, level, System.out, System.err);
	}

	/**
	 * The prefix is computed once here and never rebuilt; context itself is what getName returns.
	 */
	public ConsoleLogger(String context, Level level, PrintStream stdOut, PrintStream stdErr) {
		this.context = context;
		this.prefix = formattedPrefix(context);
		this.level = level;
		initLevelPrintStreamMap(stdOut, stdErr);
	}

	private void initLevelPrintStreamMap(PrintStream stdOut, PrintStream stdErr) {
		this.levelPrintStreamMap.put(Level.ALL, stdOut);
		this.levelPrintStreamMap.put(Level.TRACE, stdOut);
		this.levelPrintStreamMap.put(Level.DEBUG, stdOut);
		this.levelPrintStreamMap.put(Level.INFO, stdOut);
		this.levelPrintStreamMap.put(Level.WARN, stdOut);
		this.levelPrintStreamMap.put(Level.ERROR, stdErr);
	}

	public String getPrefix() {
		return this.prefix;
	}

	public Level getLevel() {
		return this.level;
	}

	/*
	 * Check if the log level is enabled
	 */
	private boolean isLogLevelEnabled(Level logLevel) {
		// ERROR passes regardless of the configured level; every other level defers to
		// Level.enabledAt against this logger's level.
		return Level.ERROR.equals(logLevel) || logLevel.enabledAt(this.level);
	}

	private boolean isLogLevelEnabled(Marker marker, Level logLevel) {
		// Identity comparison: only the ALWAYS_PRINT instance bypasses the level, and a null or
		// any other marker falls back to the level check.
		return SlMarkers.ALWAYS_PRINT == marker || isLogLevelEnabled(logLevel);
	}

	/*
	 * Write the log message to the proper output stream
	 */
	private void printLog(Level logLevel, String prefixedMsg) {
		// Relies on logLevel having an entry, which the constructor provides for ALL, TRACE,
		// DEBUG, INFO, WARN and ERROR.
		this.levelPrintStreamMap.get(logLevel).println(prefixedMsg);
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, String msg) {
		log(logLevel, checkLevel, true, msg);
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, boolean format, String msg) {
		// With checkLevel false, as for the ALWAYS_PRINT marker, the message prints even when its
		// level is disabled.
		if (checkLevel && !isLogLevelEnabled(logLevel)) {
			return;
		}
		// format is false when the caller already built the full prefixed text, which keeps the
		// prefix and level tag from being added twice.
		String msgToPrint = format ? format(logLevel, msg) : msg;
		printLog(logLevel, msgToPrint);
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, String format, Object arg) {
		// The text, arguments included, is built before the level check in the called overload
		// runs.
		log(logLevel, checkLevel, false, format(logLevel, format, arg));
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, String format, Object arg1, Object arg2) {
		log(logLevel, checkLevel, false, format(logLevel, format, arg1, arg2));
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, String format, Object... args) {
		log(logLevel, checkLevel, false, format(logLevel, format, args));
	}

	/*
	 * Check if output to the console is enable according to the level and write the log message to the proper output
	 * stream
	 */
	private void log(Level logLevel, boolean checkLevel, String msg, Throwable t) {
		// The stack trace is appended before prefixing, so the trace lines follow the message
		// within a single println.
		log(logLevel, checkLevel, false, format(logLevel, messageWithThrowable(msg, t)));
	}

	/*
	 * Check if disregard the level restriction according to the marker is enable and write the log message to the
	 * output stream
	 */
	private void log(Marker marker, Level logLevel, String msg) {
		// A null marker never equals ALWAYS_PRINT, so it gets the normal level check.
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

	@Deprecated
	public void println(String text) {
		// Uses ALWAYS_PRINT, so the text prints at INFO even when this logger's level would hide
		// INFO.
		info(SlMarkers.ALWAYS_PRINT, text);
	}

	@Deprecated
	public void printError(String text) {
		error(text);
	}

	public void printError(String text, Throwable t) {
		error(text, t);
	}

	public void printWarn(String text) {
		warn(text);
	}

	/**
	 * The warning overloads are aliases for warn and keep the same level check and stream.
	 */
	public void warning(String text) {
		warn(text);
	}

	public void warning(String format, Object arg) {
		warn(format, arg);
	}

	public void warning(String format, Object... args) {
		warn(format, args);
	}

	/*
	 * Create a message from a plain text and a throwable
	 */
	private String messageWithThrowable(String message, Throwable t) {
		StringBuilder sb = new StringBuilder();
		// Example: "save failed" with an exception gives "save failed, error: " followed by the
		// whole printStackTrace output, line breaks included; t must not be null, since
		// printStackTrace is called on it.
		sb.append(message).append(", error: ");
		appendStackTrace(sb, t);
		return sb.toString();
	}

	private void appendStackTrace(StringBuilder sb, Throwable t) {
		Writer stringBuilderWriter = new SlStringBuilderWriter(sb);
		// Streams the stack trace into sb through SlStringBuilderWriter, so it lands right after
		// the ", error: " separator.
		t.printStackTrace(new PrintWriter(stringBuilderWriter));
	}

	private StringBuilder createMessageStringBuilder(Level logLevel) {
		StringBuilder sb = new StringBuilder();
		// A fresh builder per message holding the prefix and then the level tag, which the format
		// overloads append to or substitute onto; WARN on a logger with prefix P starts as P plus
		// "[WARN] - ".
		return sb.append(prefix).append(LEVEL_PREFIX_MAP.get(logLevel));
	}

	/*
	 * Concatenate a message, a prefix and a level string
	 */
	private String format(Level logLevel, String msg) {
		// No placeholder substitution happens here, so braces in msg stay literal.
		return createMessageStringBuilder(logLevel).append(msg).toString();
	}

	/*
	 * Concatenate a message, a prefix and a level string. Substitute the message placeholders with the given arguments.
	 * Remove line breaks from the message
	 */
	private String format(Level logLevel, String format, Object arg) {
		return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, arg);
	}

	/*
	 * Concatenate a message, a prefix and a level string. Substitute the message placeholders with the given arguments.
	 * Remove line breaks from the message
	 */
	private String format(Level logLevel, String format, Object arg1, Object arg2) {
		return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, arg1, arg2);
	}

	/*
	 * Concatenate a message, a prefix and a level string. Substitute the message placeholders with the given arguments.
	 * Remove line breaks from the message
	 */
	private String format(Level logLevel, String format, Object... args) {
		return SlMsgFormatter.normalizedMessage(createMessageStringBuilder(logLevel), format, args);
	}

	/**
	 * Returns the raw context, not the formatted prefix.
	 */
	public String getName() {
		return this.context;
	}

	public boolean isTraceEnabled() {
		// Gives the same result as isLogLevelEnabled(Level.TRACE), since only ERROR is
		// special-cased there.
		return Level.TRACE.enabledAt(this.level);
	}

	public void trace(String string) {
		log(Level.TRACE, true, string);
	}

	@Override
	public void trace(String format, Object arg) {
		log(Level.TRACE, true, format, arg);
	}

	public void trace(String format, Object arg1, Object arg2) {
		log(Level.TRACE, true, format, arg1, arg2);
	}

	@Override
	public void trace(String format, Object... args) {
		log(Level.TRACE, true, format, args);
	}

	public void trace(String text, Throwable t) {
		// The unmarked Throwable overloads take the String path, where the combined message and
		// trace get the prefix and level tag.
		log(Level.TRACE, true, messageWithThrowable(text, t));
	}

	public boolean isTraceEnabled(Marker marker) {
		return isLogLevelEnabled(marker, Level.TRACE);
	}

	public void trace(Marker marker, String msg) {
		log(marker, Level.TRACE, msg);
	}

	public void trace(Marker marker, String format, Object arg) {
		log(marker, Level.TRACE, format, arg);
	}

	public void trace(Marker marker, String format, Object arg1, Object arg2) {
		log(marker, Level.TRACE, format, arg1, arg2);
	}

	public void trace(Marker marker, String format, Object... args) {
		log(marker, Level.TRACE, format, args);
	}

	public void trace(Marker marker, String msg, Throwable t) {
		log(marker, Level.TRACE, msg, t);
	}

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

	public void debug(String text, Throwable t) {
		log(Level.DEBUG, true, messageWithThrowable(text, t));
	}

	public boolean isDebugEnabled(Marker marker) {
		return isLogLevelEnabled(marker, Level.DEBUG);
	}

	public void debug(Marker marker, String msg) {
		log(marker, Level.DEBUG, msg);
	}

	public void debug(Marker marker, String format, Object arg) {
		log(marker, Level.DEBUG, format, arg);
	}

	public void debug(Marker marker, String format, Object arg1, Object arg2) {
		log(marker, Level.DEBUG, format, arg1, arg2);
	}

	public void debug(Marker marker, String format, Object... args) {
		log(marker, Level.DEBUG, format, args);
	}

	public void debug(Marker marker, String msg, Throwable t) {
		log(marker, Level.DEBUG, msg, t);
	}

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

	public void info(String text, Throwable t) {
		log(Level.INFO, true, messageWithThrowable(text, t));
	}

	public boolean isInfoEnabled(Marker marker) {
		return isLogLevelEnabled(marker, Level.INFO);
	}

	public void info(Marker marker, String msg) {
		log(marker, Level.INFO, msg);
	}

	public void info(Marker marker, String format, Object arg) {
		log(marker, Level.INFO, format, arg);
	}

	public void info(Marker marker, String format, Object arg1, Object arg2) {
		log(marker, Level.INFO, format, arg1, arg2);
	}

	public void info(Marker marker, String format, Object... args) {
		log(marker, Level.INFO, format, args);
	}

	public void info(Marker marker, String msg, Throwable t) {
		log(marker, Level.INFO, msg, t);
	}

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

	public boolean isWarnEnabled(Marker marker) {
		return isLogLevelEnabled(marker, Level.WARN);
	}

	public void warn(Marker marker, String msg) {
		log(marker, Level.WARN, msg);
	}

	public void warn(Marker marker, String format, Object arg) {
		log(marker, Level.WARN, format, arg);
	}

	public void warn(Marker marker, String format, Object arg1, Object arg2) {
		log(marker, Level.WARN, format, arg1, arg2);
	}

	public void warn(Marker marker, String format, Object... args) {
		log(marker, Level.WARN, format, args);
	}

	public void warn(Marker marker, String msg, Throwable t) {
		log(marker, Level.WARN, msg, t);
	}

	public boolean isErrorEnabled() {
		// Always true, because isLogLevelEnabled accepts ERROR at any configured level.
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

	public boolean isErrorEnabled(Marker marker) {
		return isLogLevelEnabled(marker, Level.ERROR);
	}

	public void error(Marker marker, String msg) {
		log(marker, Level.ERROR, msg);
	}

	public void error(Marker marker, String format, Object arg) {
		log(marker, Level.ERROR, format, arg);
	}

	public void error(Marker marker, String format, Object arg1, Object arg2) {
		log(marker, Level.ERROR, format, arg1, arg2);
	}

	public void error(Marker marker, String format, Object... args) {
		log(marker, Level.ERROR, format, args);
	}

	public void error(Marker marker, String msg, Throwable t) {
		log(marker, Level.ERROR, msg, t);
	}

	public void status(ConsoleMessage consoleMessage) {
		// A null type prefix means no line gets an ERROR or WARNING tag, and null placeholder
		// values are passed straight to ConsoleMessageText.getTextLines.
		statusForMessageType(consoleMessage, null, null);
	}

	public void status(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {
		statusForMessageType(consoleMessage, null, placeholdersValues);
	}

	public void status(String format, Object arg) {
		statusMessage(format, arg);
	}

	public void status(String format, Object arg1, Object arg2) {
		statusMessage(format, arg1, arg2);
	}

	public void status(String format, Object... args) {
		statusMessage(format, args);
	}

	public void status(String msg, Throwable t) {
		// Hands t to SlMsgFormatter.normalizedMessage instead of calling messageWithThrowable, so
		// how t appears is decided by the formatter.
		statusMessage(msg, t);
	}

	public void status(String msg) {
		statusMessage(msg);
	}

	public void statusError(String message) {
		// The tag is joined to the message before statusMessage adds the status prefix, giving
		// status prefix, "[ERROR] ", then the message.
		statusMessage(STATUS_MESSAGE_ERROR_PREFIX + message);
	}

	public void statusWarning(String message) {
		statusMessage(STATUS_MESSAGE_WARNING_PREFIX + message);
	}

	public void statusWarning(ConsoleMessage consoleMessage) {
		statusForMessageType(consoleMessage, STATUS_MESSAGE_WARNING_PREFIX, null);
	}

	public void statusWarning(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {
		statusForMessageType(consoleMessage, STATUS_MESSAGE_WARNING_PREFIX, placeholdersValues);
	}

	public void statusError(ConsoleMessage consoleMessage) {
		statusForMessageType(consoleMessage, STATUS_MESSAGE_ERROR_PREFIX, null);
	}

	public void statusError(ConsoleMessage consoleMessage, PlaceholdersValues placeholdersValues) {
		statusForMessageType(consoleMessage, STATUS_MESSAGE_ERROR_PREFIX, placeholdersValues);
	}

	private void statusForMessageType(ConsoleMessage consoleMessage, String messageTypePrefix,
									  PlaceholdersValues placeholdersValues) {
		// Each text line is printed as its own status line; an error message with three lines
		// prints status prefix plus "[ERROR] " on the first and only the status prefix on the
		// second and third.
		List<String> lines = ConsoleMessageText.getTextLines(consoleMessage, placeholdersValues);
		for (int i = 0; i < lines.size(); i++) {
			String line = (i == 0 && messageTypePrefix != null ? messageTypePrefix + lines.get(i) : lines.get(i));
			statusMessage(line);
		}
	}

	public void statusError(String format, Object arg) {
		// The error tag becomes part of the format string, so it goes through placeholder
		// substitution with the rest.
		statusMessage(STATUS_MESSAGE_ERROR_PREFIX + format, arg);
	}

	public void statusError(String format, Object... args) {
		statusMessage(STATUS_MESSAGE_ERROR_PREFIX + format, args);
	}

	/**
	 * Status output skips the level check and the logger prefix and always uses the INFO stream,
	 * which is stdout by default.
	 */
	private void statusMessage(String message) {
		if (consoleMessagesEnabled()) {
			printLog(Level.INFO, STATUS_MESSAGE_PREFIX + message);
		}
	}

	private void statusMessage(String format, Object arg) {
		if (consoleMessagesEnabled()) {
			printLog(Level.INFO, SlMsgFormatter.normalizedMessage(new StringBuilder(STATUS_MESSAGE_PREFIX), format, arg));
		}
	}

	private void statusMessage(String format, Object arg1, Object arg2) {
		if (consoleMessagesEnabled()) {
			printLog(Level.INFO, SlMsgFormatter.normalizedMessage(new StringBuilder(STATUS_MESSAGE_PREFIX), format, arg1, arg2));
		}
	}

	private void statusMessage(String format, Object... args) {
		if (consoleMessagesEnabled()) {
			printLog(Level.INFO, SlMsgFormatter.normalizedMessage(new StringBuilder(STATUS_MESSAGE_PREFIX), format, args));
		}
	}

	private void statusMessage(String format, Throwable t) {
		if (consoleMessagesEnabled()) {
			printLog(Level.INFO, SlMsgFormatter.normalizedMessage(new StringBuilder(STATUS_MESSAGE_PREFIX), format, t));
		}
	}

	private boolean consoleMessagesEnabled() {
		// Read on every call, so setting sl.quiet while running silences the status lines that
		// follow; an absent property counts as not quiet.
		return !SystemPropertiesHelper.getBoolProperty("sl.quiet", false);
	}

	/**
	 * Null lines or a null code are skipped; with a code, two more indented lines follow the
	 * message lines, the see-more text and "Code: " plus the code.
	 */
	private void statusMessageLinesAndCode(List<String> lines, String moreInfoCode) {
		if (lines != null) {
			lines.forEach(line -> statusMessage(MULTILINE_INDENT + line));
		}
		if (moreInfoCode != null) {
			statusMessage(MULTILINE_INDENT + SEE_MORE_URL);
			statusMessage(MULTILINE_INDENT + ISSUE_CODE + moreInfoCode);
		}
	}
}
