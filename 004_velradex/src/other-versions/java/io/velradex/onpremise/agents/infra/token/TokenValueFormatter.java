/*
 * Renders JVM arguments and system-property maps for logging, with any token value shortened
 * through TokenTruncated. It handles three shapes: an argument right after "-token", an argument
 * containing "sl.token=" whose value may be quoted, and the "sl.token" key of a property map.
 * truncateTokenInArgs builds a new list and leaves the caller's arguments as they were. toJson and
 * toString only format that list.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

/**
 * Formats token value to be used in logs.
 */
@UtilityClass
public class TokenValueFormatter  {
    public static final String DASH = "-";
    private static final String TOKEN_ARG = "token";

    public static String truncateTokenArgValue(String tokenArgValue) {
        return TokenTruncated.truncateOrMask(tokenArgValue);
    }

    /**
     * Returns the input as is when there is nothing to shorten: empty input, or a known value of
     * at most 10 characters, which truncate would not change anyway.
     */
    public static String truncateTokenSysProperty(String strWithTokenProperty, String optionalTokenValue) {
        if (StringUtils.isNullOrEmpty(strWithTokenProperty) ||
                (StringUtils.isNotEmpty(optionalTokenValue) && optionalTokenValue.length() <= TokenTruncated.VISIBLE_TOKEN_SIZE)) {
            return strWithTokenProperty;
        }

        // Assumes only one appearance of `sl.token` property
        String PREFIX = "sl.token=";
        int tokenBeginIndex = strWithTokenProperty.indexOf(PREFIX);
        if (tokenBeginIndex == -1) {
            return strWithTokenProperty;
        }

        tokenBeginIndex += PREFIX.length();

        // The token value may be quoted, e.g. `sl.token="eyJhbGciOiJSUzU..."`
        String quoteStr = "";
        String afterPrefix = strWithTokenProperty.substring(tokenBeginIndex);
        // Only the opening quote is checked. When no value is given, the closing quote is assumed
        // to be the last character of the string.
        if (afterPrefix.startsWith("\"") || afterPrefix.startsWith("'")) {
            quoteStr = afterPrefix.substring(0, 1);
            tokenBeginIndex++; // skip the first quote
        }

        if (optionalTokenValue != null) {
            // optionalTokenValue was provided, its length marks the end of the token
            int skipClosingQuote = quoteStr.isEmpty() ? 0 : 1;
            // A known value's length marks where the token ends, so text after it survives.
            // "-Dsl.token=abcdefghijklmno -Dx=1" with that 15-character value becomes
            // "-Dsl.token=...fghijklmno -Dx=1". Math.min keeps the end index inside the string.
            int tokenEndIndex = Math.min(tokenBeginIndex + optionalTokenValue.length() + skipClosingQuote, strWithTokenProperty.length());
            return strWithTokenProperty.substring(0, tokenBeginIndex) +
                    TokenTruncated.truncate(optionalTokenValue) +
                    quoteStr + strWithTokenProperty.substring(tokenEndIndex);
        }

        // No string was provided, expecting token to be at the end of the `strWithTokenProperty`
        int tokenEndIndex = strWithTokenProperty.length() - (quoteStr.isEmpty() ? 0 : 1); // skip the last quote
        // Without a known value the token runs to the end: "-Dsl.token='abcdefghijklmno'" gives
        // "abcdefghijklmno" between the quotes and is rebuilt as "-Dsl.token='...fghijklmno'".
        optionalTokenValue = strWithTokenProperty.substring(tokenBeginIndex, tokenEndIndex);
        return strWithTokenProperty.substring(0, tokenBeginIndex) + TokenTruncated.truncateOrMask(optionalTokenValue) + quoteStr;
    }

    public static String truncateTokenSysProperty(String strWithTokenProperty) {
        return truncateTokenSysProperty(strWithTokenProperty, null);
    }

    /**
     * Follows the map's own iteration order. The counter puts ", " only between entries, so an
     * empty map gives "{}". The sl.token value is cast to String.
     */
    public static String toStringSysPropertiesWithToken(Map<String, ?> systemProperties) {
        StringBuilder sb = new StringBuilder("{");
        int ctr=1;
        for (String key : systemProperties.keySet()) {
            if ("sl.token".equals(key)) {
                sb.append(String.format("%s=%s", key, truncateTokenArgValue((String)systemProperties.get(key))));
            }
            else {
                sb.append(String.format("%s=%s", key, systemProperties.get(key)));
            }

            if(ctr < systemProperties.size()) {
                sb.append(", ");
            }
            ctr++;
        }
        sb.append("}");

        return sb.toString();
    }

    public static String toJson(String[] jvmArgs) {
        return toJson(Arrays.asList(jvmArgs));
    }

    public static String toString(String[] jvmArgs, String delimiter) {
        return String.join(delimiter, truncateTokenInArgs(Arrays.asList(jvmArgs)));
    }

    /**
     * The goal is to produce json array with 'token' argument truncated
     *
     * @return json array
     */
    public static String toJson(List<String> jvmArgs) {
        return JsonObjectMapper.toJson(truncateTokenInArgs(jvmArgs));
    }

    /**
     * A null list gives an empty list. The element after "-token" is treated as its value and
     * truncated before it is added. Any element containing "sl.token" goes through
     * truncateTokenSysProperty. Without masking, ["-token", "abcdefghijklmno"] becomes ["-token",
     * "...fghijklmno"].
     */
    public static List<String> truncateTokenInArgs(List<String> jvmArgs) {
        boolean prevArgWasToken = false;
        List<String> argsCopy = new ArrayList<>();
        if (jvmArgs == null) return argsCopy;
        for(String s: jvmArgs) {
            if(prevArgWasToken) {
                s = truncateTokenArgValue(s);
                prevArgWasToken = false;
            }

            if (s.contains("sl.token")) {
                s = truncateTokenSysProperty(s);
            }

            argsCopy.add(s);

            if(s.equals(DASH + TOKEN_ARG)) {
                prevArgWasToken = true;
            }
        }

        return argsCopy;
    }
}
