/*
 * Masks token values before arguments or system properties are turned into text, leaving the
 * actual shortening to the token truncation helper. There are entry points for single values,
 * strings holding a sl.token property, argument lists and property maps.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class TokenValueFormatter {

    public static final String SYS_PROP_VALUE_PPREFIX = "\"";
    public static final String DASH = "-";

    private static final String TOKEN_ARG = "token";

    /**
     * Expects the value to be wrapped by one character on each side, such as quotes, and drops
     * those two before truncating; null is returned as is.
     */
    public static String truncateTokenArgValue(String tokenArgValue){
        if (tokenArgValue == null){
            return tokenArgValue;
        }
        return TokenTruncated.truncate(tokenArgValue.substring(1, tokenArgValue.length()-1));
    }

    /**
     * Replaces the first occurrence of the token inside the string with its truncated form and
     * keeps the text around it. For example, token abcdefghijkl inside x=abcdefghijkl gives
     * x=...cdefghijkl.
     */
    public static String truncateTokenSysProperty(String strWithTokenProperty, String tokenValue) {

        if (StringUtils.isNullOrEmpty(tokenValue) || tokenValue.length() <= TokenTruncated.VISIBLE_TOKEN_SIZE) {
            return strWithTokenProperty;
        }

        int tokenBeginIndex = strWithTokenProperty.indexOf(tokenValue);
        if (tokenBeginIndex == -1) {
            // shouldn't get here
            return strWithTokenProperty;
        }
        int tokenEndIndex = tokenBeginIndex + tokenValue.length();

        return String.format("%s%s%s",
                strWithTokenProperty.substring(0, tokenBeginIndex),
                TokenTruncated.truncate(tokenValue),
                strWithTokenProperty.substring(tokenEndIndex));
    }

    /**
     * Builds {k1=v1, k2=v2} in the map's iteration order, adding a separator while the counter is
     * below the size. The sl.token value must be a String and is unwrapped and truncated.
     */
    public static String toStringSysPropertiesWithToken(Map<String, ?> systemProperties){
        StringBuilder sb = new StringBuilder("{");
        int ctr = 1;
        for (String key : systemProperties.keySet()){
            if ("sl.token".equals(key)){
                sb.append(String.format("%s=%s", key, truncateTokenArgValue((String)systemProperties.get(key))));
            } else{
                sb.append(String.format("%s=%s", key, systemProperties.get(key)));
            }
            if (ctr < systemProperties.size()){
                sb.append(", ");
            }
            ctr++;
        }
        sb.append("}");
        return sb.toString();

    }

    /**
     * Strings of twenty characters or fewer are returned unchanged. Otherwise the string is
     * expected to begin with sl.token=, since the value start is fixed at index 9. The value span
     * ends before the last character, and a leading quote moves both bounds in by one. The span
     * then goes through wrapped-value truncation, while the text outside it is kept.
     */
    public static String truncateTokenSysProperty(String strWithTokenProperty) {

        if (StringUtils.isNullOrEmpty(strWithTokenProperty) || strWithTokenProperty.length() <= TokenTruncated.VISIBLE_TOKEN_SIZE*2) {
            return strWithTokenProperty;
        }

        if ( strWithTokenProperty.indexOf("sl.token" + "=") == -1){
            return strWithTokenProperty;
        }

        int tokenBeginIndex =  "sl.token".length() + 1;
        int tokenEndIndex = strWithTokenProperty.length() - 1;

        if (strWithTokenProperty.substring(tokenBeginIndex).startsWith(SYS_PROP_VALUE_PPREFIX)){
            tokenBeginIndex++;
            tokenEndIndex--;
        }

        String tokenValue = strWithTokenProperty.substring(tokenBeginIndex, tokenEndIndex);

        return String.format("%s%s%s",
                strWithTokenProperty.substring(0, tokenBeginIndex),
                truncateTokenArgValue(tokenValue),
                strWithTokenProperty.substring(tokenEndIndex));
    }

    public static String toStringArgsWithToken(String[] jvmArgs){
        return JsonObjectMapper.toJson(trancateTokenArgument(jvmArgs));
    }

    public static String toStringArgsWithToken(List<String> jvmArgs){
        return JsonObjectMapper.toJson(trancateTokenArgument(jvmArgs));
    }

    public static List<String> trancateTokenArgument(String[] jvmArgs) {
        return trancateTokenArgument(Arrays.asList(jvmArgs));
    }

    /**
     * Returns a new list, which is empty for null input. When an element equals -token, a flag
     * makes the next element go through wrapped-value truncation. Any element containing sl.token
     * is masked as a property string.
     */
    public static List<String> trancateTokenArgument(List<String> jvmArgs ) {
        List<String> argsCopy = new ArrayList<>();
        if (jvmArgs == null) {
            return argsCopy;
        }
        boolean prevArgWasToken = false;
        for (String s : jvmArgs) {
            if (prevArgWasToken) {
                s = truncateTokenArgValue(s);
                prevArgWasToken = false;
            }
            if (s.contains("sl.token")) {
                s = truncateTokenSysProperty(s);
            }
            argsCopy.add(s);
            if (s.equals(DASH + TOKEN_ARG)) {
                prevArgWasToken = true;
            }
        }
        return argsCopy;
    }


    /**
     * prevent instatiation
     */
    private TokenValueFormatter() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
