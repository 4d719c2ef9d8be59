/*
 * Formats file log records as the level in square brackets, the plugin tag and the message, then a
 * newline and the stack trace if one is attached.
 */
package io.velradex.onpremise.agents.plugin.logging;

import io.velradex.onpremise.agents.infra.logging.Level;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class MavenLogImitatingFormatter extends Formatter {

    /**
     * Placeholders are level, tag, message and trace text; with no throwable the trace is empty,
     * so each record ends in a single newline.
     */
    private static final String LOG_LINE_FORMAT = "[%s] %s%s\n%s";
    private static final String LEFT_BRACKET = "(";
    private static final String LEFT_BRACKET_PREPENDED_WITH_SPACE = " (";
    private static final String FOUR_SPACES = "    ";

    @Override
    public String format(LogRecord record) {
        Level julLogLevel = Level.fromJulLevel(record.getLevel());

        return String.format(LOG_LINE_FORMAT, julLogLevel, PluginLogDelegator.PLUGIN_TAG, record.getMessage(), throwableMessage(record.getThrown()));
    }

    // stack trace text with tabs replaced by spaces
    private String throwableMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter throwableWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(throwableWriter);
        throwable.printStackTrace(pw);
        pw.close();

        // Each "(" becomes " (", so "at a.B.c(B.java:1)" is written as "at a.B.c (B.java:1)".
        return throwableWriter.toString().replace(LEFT_BRACKET, LEFT_BRACKET_PREPENDED_WITH_SPACE).replace("\t", FOUR_SPACES);
    }
}
