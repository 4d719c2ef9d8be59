/*
 * Writes log lines to standard output or standard error, each prefixed with a bracketed context
 * tag. The ILogger methods map onto four print paths: trace and debug go through printDebug, info
 * through println, warning through printWarn, and error through printError. Logger-style "{}"
 * formats are first expanded by LogFormatAdapter. A static component tag, shared by every
 * instance, serves as the default context.
 */
package io.velradex.onpremise.agents.infra.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConsoleLogger implements ILogger {
	
	public static final String DEFAULT_COMPONENT_TAG = "Velradex";
	private static final String PREFIX_DEFALUT_FMT = "[%s]";
	
	/**
	 * Static and shared. Changing it affects only loggers built afterwards with the no-argument
	 * constructor, because each prefix is fixed when the logger is built.
	 */
	private static String componentTag = DEFAULT_COMPONENT_TAG;

	private String prefix = null;
	private boolean debugMode = false;
	
	public static String formattedPrefix(String contextTag) {
		return String.format(PREFIX_DEFALUT_FMT, contextTag);
	}
	
	public static void initComponentTag(String tag) {
		componentTag = tag;
	}
	
	public static String getComponentTag() {
		return componentTag;
	}
	
	public ConsoleLogger() {
		this(componentTag);
	}
	
	public ConsoleLogger(String context) {
		this(context, false);
	}
	
	public ConsoleLogger(String context, boolean debugMode) {
		// With context "Velradex" the prefix is "[Velradex]". It never changes after construction.
		this.prefix = formattedPrefix(context);
		this.debugMode = debugMode;
	}
	
	public String getPrefix() {
		return this.prefix;
	}
	
	public void println(String text) {
		System.out.println(format(text));
	}

	public void printWarn(String text) {
		// Warnings go to standard output, like info, with a "[WARN] - " marker after the prefix.
		println("[WARN] - " +text);
	}
	
	public void printError(String text, Throwable t) {	
		// Appends the whole printed stack trace of t, not just its message, so the error line
		// spans several lines.
		printError(text + ", error: " + toStringException(t)); 
	}
	
	public void printError(String text) {
		// Only the error paths write to standard error.
		System.err.println(format(text));
	}
	 
	public void printDebug(String text) {
		// When debugMode is false, debug and trace text is silently dropped. Formatted variants
		// still build the message before reaching this check.
		if (debugMode) {
			println("[DEBUG] - " +text);
		}
	}

	private String toStringException(Throwable t) {
		StringWriter sw = new StringWriter();
		// printStackTrace writes the exception, its frames and any causes into the StringWriter,
		// which then yields them as one string.
		t.printStackTrace(new PrintWriter(sw));
		String message = sw.toString();
		return message;
	}

	/**
	 * With prefix "[Velradex]" and msg "hi" this gives "[Velradex] - hi".
	 */
	private String format(String msg) {
		return String.format("%s - %s", this.prefix, msg); 
	}

	@Override
	public void trace(String string) {
		// There is no separate trace level, so trace output is shown or hidden exactly like debug.
		debug(string);
	}

	@Override
	public void trace(String format, Object arg) {
		debug(format, arg);
	}

	@Override
	public void trace(String format, Object... args) {
		debug(format, args);
	}

	@Override
	public void debug(String string) {
		printDebug(string);
	}
	
	@Override
	public void debug(String format, Object arg) {
		printDebug(LogFormatAdapter.normalizedMessage(format, arg));
	}

	@Override
	public void debug(String format, Object... args) {
		printDebug(LogFormatAdapter.normalizedMessage(format, args));
	}

	@Override
	public void info(String string) {
		println(string);
	}
	
	@Override
	public void info(String format, Object arg) {
		println(LogFormatAdapter.normalizedMessage(format, arg));
	}

	@Override
	public void info(String format, Object... args) {
		println(LogFormatAdapter.normalizedMessage(format, args));
	}

	@Override
	public void warning(String string) {
		printWarn(string);
	}
	
	@Override
	public void warning(String format, Object arg) {
		printWarn(LogFormatAdapter.normalizedMessage(format, arg));
	}

	@Override
	public void warning(String format, Object... args) {
		printWarn(LogFormatAdapter.normalizedMessage(format, args));
	}

	@Override
	public void error(String string) {
		printError(string);
	}
	
	@Override
	public void error(String format, Object arg) {
		// Gives the same result as normalizedMessage(format, arg), inlined.
		printError(String.format(LogFormatAdapter.normalizeFormat(format), arg));
	}

	@Override
	public void error(String format, Object... args) {
		printError(LogFormatAdapter.normalizedMessage(format, args));
	}

	@Override
	public void error(String string, Throwable e) {
		printError(string, e);		
	}
}
