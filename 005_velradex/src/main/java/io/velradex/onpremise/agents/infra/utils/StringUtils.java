/*
 * Static helpers for testing, joining, quoting, splitting, counting and cutting strings. Several
 * of them give back their input itself, null included, when it needs no change.
 */
package io.velradex.onpremise.agents.infra.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * False for null, empty or whitespace-only text.
     */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Puts the separator only between elements, so [a, b] with ", " gives "a, b" and an empty
     * collection gives "". Null elements print as "null", and a null collection throws
     * NullPointerException.
     */
    public static String join(Collection<?> values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<?> it = values.iterator(); it.hasNext(); ) {
            builder.append(it.next());
            if (it.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    public static String join(Collection<?> values, char separator) {
        return join(values, String.valueOf(separator));
    }

    public static String inQuotes(String value) {
        return "\"" + value + "\"";
    }

    public static String removeWrappingQuotes(String value) {
        return removeWrapping(value, '"');
    }

    public static String removeWrappingSingleQuotes(String value) {
        return removeWrapping(value, '\'');
    }

    private static String removeWrapping(String value, char quote) {
        // The length of two or more keeps a value of one lone quote from counting as both ends, so
        // it stays as it is.
        if (value != null && value.length() >= 2 && value.charAt(0) == quote && value.charAt(value.length() - 1) == quote) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Wraps a value that holds white space in double quotes so that it stays one argument of a JVM
     * argument line; off Windows, double quotes inside the value are escaped.
     */
    public static String quoteForArgLine(String value, boolean isWindows) {
        // A null, empty or space-free value is already one argument and passes through untouched.
        if (isNullOrEmpty(value) || !value.matches(".*\\s.*")) {
            return value;
        }
        // Example: my dir becomes "my dir"; off Windows a"b c becomes "a\"b c", and on Windows the
        // inner quote is kept.
        return inQuotes(isWindows ? value : value.replace("\"", "\\\""));
    }

    public static List<String> splitByComma(String commaDelimited) {
        List<String> result = new ArrayList<>();
        if (isNullOrEmpty(commaDelimited)) {
            return result;
        }
        // split drops trailing empty pieces and the check drops blank ones, and each kept piece is
        // trimmed: " a, ,b ," gives [a, b].
        for (String part : commaDelimited.split(",")) {
            if (!part.trim().isEmpty()) {
                result.add(part.trim());
            }
        }
        return result;
    }

    public static int countOccurrences(String value, char character) {
        int count = 0;
        // A null value counts zero occurrences.
        for (int i = 0; value != null && i < value.length(); i++) {
            if (value.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    public static String capitalizeFirstCharacter(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    public static String getFirstNChars(String value, int n) {
        // An n at or past the length returns the value itself; a negative n with any non-null
        // value makes substring throw StringIndexOutOfBoundsException.
        if (value == null || value.length() <= n) {
            return value;
        }
        return value.substring(0, n);
    }
}
