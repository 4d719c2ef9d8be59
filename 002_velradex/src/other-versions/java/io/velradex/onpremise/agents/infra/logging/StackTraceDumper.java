/*
 * Logs the current call stack at info level without any error occurring. It builds an unthrown
 * Exception, prints its trace into a string, and passes the header and trace to the logger's
 * two-placeholder info call. One overload serves SLF4J loggers and the other serves ILogger, whose
 * ConsoleLogger form turns "{}" into "%s" itself.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.dependencies.org.slf4j.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceDumper {
	private static final String STACK_TRACE_MSG_FORMAT = "Going to show a stack trace while {} : {}";

	public static void dumpStackTraceToLog(Logger log, String header) {
		// The first "{}" receives header and the second receives the multi-line trace text.
		log.info(STACK_TRACE_MSG_FORMAT, header, collectStackTrace().toString());
	}
	
	public static void dumpStackTraceToLog(ILogger log, String header) {
		log.info(STACK_TRACE_MSG_FORMAT, header, collectStackTrace().toString());
	}
	
	private static StringWriter collectStackTrace() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// The Exception is created only to capture the current thread's stack. Its top frames are
		// collectStackTrace and dumpStackTraceToLog.
		new Exception().printStackTrace(printWriter);
		// Flushing ensures all printed frames reach the StringWriter before the caller reads it.
		printWriter.flush();
		return stringWriter;
	}
	
	private StackTraceDumper() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
