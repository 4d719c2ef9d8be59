/*
 * Rewrites JVM argument lists, system-property strings and property maps so that any sl.token
 * value goes through TokenTruncated.truncateOrMask before it is logged or serialized to JSON.
 * truncateTokenInArgs covers both "-token value" spread over two arguments and "sl.token=value"
 * within one, and toJson serializes its result. toStringSysPropertiesWithToken renders a map as
 * {k=v, ...}, shortening only the sl.token entry.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.experimental.UtilityClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@UtilityClass
public class TokenValueFormatter {
    public static final String SYS_PROP_VALUE_PPREFIX = "\"";
    public static final String DASH = "-";

    private static final String TOKEN_ARG = "token";

    public static String truncateTokenArgValue(String tokenArgValue) {
        return TokenTruncated.truncateOrMask(tokenArgValue);
    }

    public static String truncateTokenSysProperty(String strWithTokenProperty, String optionalTokenValue) {
        if (StringUtils.isNullOrEmpty(strWithTokenProperty)) { return strWithTokenProperty; }
        // A known value that would come back unchanged from truncateOrMask (at most 10 characters,
        // masking off) leaves the string as is.
        if (StringUtils.isNotEmpty(optionalTokenValue) && optionalTokenValue.equals(TokenTruncated.truncateOrMask(optionalTokenValue))) {
            return strWithTokenProperty;
        }

        String PREFIX = "sl.token=";
        // Only the first "sl.token=" occurrence is handled; a string without it is returned
        // unchanged.
        int tokenBeginIndex = strWithTokenProperty.indexOf(PREFIX);
        if (tokenBeginIndex == -1) {return strWithTokenProperty;}

        tokenBeginIndex += PREFIX.length(); //The start index of the token value inside the property
        boolean hasQuotes = false;
        if (strWithTokenProperty.substring(tokenBeginIndex).startsWith(SYS_PROP_VALUE_PPREFIX)) {
            ++tokenBeginIndex;
            hasQuotes = true;
        }

        if (optionalTokenValue != null){
            // With a known value, exactly that many characters after the '=' (and an opening
            // quote) are replaced, clamped to the string end. Example: -Dsl.token="ABCDEFGHIJKL"
            // with that 12-char value gives -Dsl.token="...CDEFGHIJKL".
            int tokenEndIndex  = Math.min(tokenBeginIndex + optionalTokenValue.length(), strWithTokenProperty.length());
            return String.format("%s%s%s",
                    strWithTokenProperty.substring(0, tokenBeginIndex),
                    TokenTruncated.truncateOrMask(optionalTokenValue),
                    strWithTokenProperty.substring(tokenEndIndex));
        }

        //If there is a token value inside the property, but we didn't pass it, we need to extract it.
        int tokenEndIndex = strWithTokenProperty.length();
        // With no value given, the value is taken to run to the end of the string. When it opened
        // with a quote, the last character is dropped by position as the closing quote, and a
        // quote is appended again after the shortened value.
        if (hasQuotes){
            --tokenEndIndex;
        }

        // Example: "-Dsl.token=abcdefghijklm" becomes "-Dsl.token=...defghijklm".
        optionalTokenValue = strWithTokenProperty.substring(tokenBeginIndex, tokenEndIndex);
        return String.format("%s%s%s", strWithTokenProperty.substring(0, tokenBeginIndex),
                TokenTruncated.truncateOrMask(optionalTokenValue),
                hasQuotes ? SYS_PROP_VALUE_PPREFIX : ""
        );
    }

    public static String truncateTokenSysProperty(String strWithTokenProperty) {
        return truncateTokenSysProperty(strWithTokenProperty, null);
    }

    public static String toStringSysPropertiesWithToken(Map<String, ?> systemProperties) {
        StringBuilder sb = new StringBuilder("{");

        // The 1-based counter puts ", " between entries but not after the last; an empty map gives
        // "{}".
        int ctr = 1;
        for (String key : systemProperties.keySet()) {
            if ("sl.token".equals(key)) {
                sb.append(String.format("%s=%s", key, TokenValueFormatter.truncateTokenArgValue(
                        (String) systemProperties.get(key))));
            } else {
                sb.append(String.format("%s=%s", key, systemProperties.get(key)));
            }

            if (ctr < systemProperties.size()) {
                sb.append(", ");
            }
            ctr++;
        }

        sb.append("}");

        return sb.toString();
    }

    public static String toJson(String[] jvmArgs) { return toJson(Arrays.asList(jvmArgs)); }

    public static String toJson(List<String> jvmArgs) {
        return JsonObjectMapper.toJson(truncateTokenInArgs(jvmArgs));
    }

    public static List<String> truncateTokenInArgs(List<String> jvmArgs){

        List<String> argsCopy = new ArrayList<>();
        // A new list is always built, so the caller's list is never modified; null input gives an
        // empty list.
        if (jvmArgs == null) { return argsCopy; }

        boolean prevArgWasToken = false;
        for (String s : jvmArgs) {
            if (prevArgWasToken) {
                s = TokenValueFormatter.truncateTokenArgValue(s);
                prevArgWasToken = false;
            }
            if (s.contains("sl.token")) {
                s = TokenValueFormatter.truncateTokenSysProperty(s);
            }

            argsCopy.add(s);

            //case 'sl.token=value' in a single string and case -token value in two strings
            if (s.equals(DASH + TOKEN_ARG)) {
                prevArgWasToken = true;
            }
        }
        return argsCopy;
    }
}
