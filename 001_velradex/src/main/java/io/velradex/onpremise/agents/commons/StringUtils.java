package io.velradex.onpremise.agents.commons;

import java.util.List;

/**
 * String helpers of the older agent core (001).
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * "\"abc\"" gives "abc"; a value not wrapped in double quotes is returned as it is.
     */
    public static String removeWrappingQuotes(String value) {
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public static String join(List<String> tokens, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(tokens.get(i));
        }
        return builder.toString();
    }

}
