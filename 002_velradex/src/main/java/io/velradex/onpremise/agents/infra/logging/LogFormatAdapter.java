/*
 * Converts SLF4J-style "{}" placeholders into String.format "%s" ones, so that a logger-style
 * format string can be expanded with String.format.
 */
package io.velradex.onpremise.agents.infra.logging;

public final class LogFormatAdapter {
	private static final String LOG_ARG_STR = "\\{}";
	private static final String STD_ARG_STR = "\\%s";

	public static String normalizedMessage(String format, Object arg) {
		return String.format(normalizeFormat(format), arg);
	}
	
	public static String normalizedMessage(String format, Object... args) {
		return String.format(normalizeFormat(format), args);
	}
	
	public static String normalizeFormat(String logFormat) {
		// replaceAll reads its first argument as a regex, so the brace is escaped; "a {} b"
		// becomes "a %s b". A literal "%" already in the format is still read by String.format as
		// a conversion.
		return logFormat.replaceAll(LOG_ARG_STR, STD_ARG_STR);
	}

	private LogFormatAdapter() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
