/*
 * Draws a message inside a box of asterisks. Each line becomes "* text *", padded to the longest
 * line, and sits between two rows of stars. The first row has no indent. Every later row is
 * indented by the width of "[level] " for the given level, taken from a table filled once at class
 * load.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.logging.Level;

import java.util.HashMap;

public class AnnouncmentFormatter {

    private static final String STAR = "*";
    private static final String NEW_LINE = "\n";
    /**
     * Holds the length of "[name] " for the names of DEBUG, INFO, WARN and ERROR; a four-letter
     * name gives 7.
     */
    private static final HashMap<String, Integer> logLevelToLength = new HashMap<String, Integer>();
    private static final String logLevelFormat = "[%s] ";

    static {
        logLevelToLength.put(Level.DEBUG.getName(), String.format(logLevelFormat, Level.DEBUG.getName()).length());
        logLevelToLength.put(Level.INFO.getName(), String.format(logLevelFormat, Level.INFO.getName()).length());
        logLevelToLength.put(Level.WARN.getName(), String.format(logLevelFormat, Level.WARN.getName()).length());
        logLevelToLength.put(Level.ERROR.getName(), String.format(logLevelFormat, Level.ERROR.getName()).length());
    }

    public static String format(String level, String message) {
        // split drops trailing empty lines, and an empty message gives one empty line and a
        // four-star box.
        String[] lines = message.split(NEW_LINE);
        StringBuilder buffer = new StringBuilder();
        int lengthOfLongestLine = getLengthOfLongestLine(lines);
        // Four extra columns cover the "* " before and the " *" after each line. With the lines
        // "ab" and "cde" the width is 3+4 = 7, giving the rows "* ab  *" and "* cde *" under seven
        // stars.
        int separatorLength = lengthOfLongestLine + 4;
        appendSeparator(0, separatorLength, buffer);
        // A level outside the table yields null, and unboxing it throws NullPointerException.
        int logLevelLength = logLevelToLength.get(level);

        for (int i = 0; i < lines.length; i++) {
            appendLinePrefix(logLevelLength, buffer);
            String line = lines[i];
            buffer.append(line);
            verifyLineHasConstantLength(lengthOfLongestLine, buffer, line);
            appendLineSuffix(buffer);
        }
        appendSeparator(logLevelLength, separatorLength, buffer);

        return buffer.toString();
    }

    private static void appendLineSuffix(StringBuilder buffer) {
        buffer.append(" ");
        buffer.append(STAR);
        buffer.append(NEW_LINE);
    }

    private static void appendLinePrefix(int logLevelLength, StringBuilder buffer) {
        addPadding(logLevelLength, buffer);
        buffer.append(STAR);
        buffer.append(" ");
    }

    private static int getLengthOfLongestLine(String[] lines) {
        int separatorLength = 0;
        for (String l : lines) {
            if (separatorLength < l.length()) {
                separatorLength = l.length();
            }
        }
        return separatorLength;
    }

    /**
     * Pads the line with spaces up to the length of the longest line.
     */
    private static void verifyLineHasConstantLength(int lengthOfLongestLine, StringBuilder buffer, String l) {
        if (l.length() < lengthOfLongestLine) {
            int diff = lengthOfLongestLine - l.length();
            addPadding(diff, buffer);
        }
    }

    private static void addPadding(int padding, StringBuilder buffer) {
        for (int i = 0; i < padding; i++) {
            buffer.append(" ");
        }
    }

    private static void appendSeparator(int padding, int maxSize, StringBuilder buffer) {
        if (padding > 0) {
            addPadding(padding, buffer);
        }
        for (int i = 0; i < maxSize; i++) {
            buffer.append(STAR);
        }
        buffer.append(NEW_LINE);
    }

}
