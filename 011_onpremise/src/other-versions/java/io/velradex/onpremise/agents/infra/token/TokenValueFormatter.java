package io.velradex.onpremise.agents.infra.token;

import io.velradex.dependencies.lombok.experimental.UtilityClass;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that hide all but a short part of an sl.token value before arguments or
 * properties are logged or serialized; TokenTruncated does the actual shortening.
 */
@UtilityClass
public class TokenValueFormatter {
	public static final String SYS_PROP_VALUE_PPREFIX = "\"";
	public static final String DASH = "-";
    private static final String TOKEN_ARG = "token";
    
    public static String truncateTokenArgValue(String tokenArgValue) {
        return TokenTruncated.truncate(tokenArgValue);
    }

    /**
     * This is a hardcoded way to truncate a sl token property.
     * Call the token property sl.token=<value>
     * @param strWithTokenProperty - string which contains a token property (sl.token)
     * @param optionalTokenValue - the token value, if known; values of 10 chars or less are left as they are
     * @return - stringWithTokenProperty containing a truncated token value, or the original stringWithTokenProperty if this did not contains sl.token property.
     */
    
    public static String truncateTokenSysProperty(String strWithTokenProperty, String optionalTokenValue) {
        if (StringUtils.isNullOrEmpty(strWithTokenProperty)) {
            return strWithTokenProperty;
        }
        
        // A known token of 10 chars or less is left untruncated, so the whole input string is
        // returned unchanged.
        if (StringUtils.isNotEmpty(optionalTokenValue) && optionalTokenValue.length()<= 10) {
            return strWithTokenProperty;
        }

        final String PREFIX = "sl.token=";
        int tokenBeginIndex = strWithTokenProperty.indexOf(PREFIX); 
        if (tokenBeginIndex == -1) {
            return strWithTokenProperty;
        }
        
        tokenBeginIndex += PREFIX.length();
        boolean hasQuotes = false;
        // A quoted value, as in sl.token="abc", starts one char later so the opening quote stays
        // in the output.
        if (strWithTokenProperty.substring(tokenBeginIndex).startsWith(SYS_PROP_VALUE_PPREFIX)) {
            tokenBeginIndex++;
            hasQuotes = true;
        }

        if (optionalTokenValue != null) {
        	// With a known value the end is its length plus one, capped at the last char, so
        	// whatever follows the value is kept; for sl.token=abcdefghijkl at index 0 the value
        	// starts at 9 and the end is min(22, 20) = 20.
        	int tokenEndIndex = Math.min(tokenBeginIndex + optionalTokenValue.length() + 1, strWithTokenProperty.length() - 1);
        	return String.format("%s%s%s", strWithTokenProperty.substring(0, tokenBeginIndex), TokenTruncated.truncate(optionalTokenValue), strWithTokenProperty.substring(tokenEndIndex));
        }

        // Without a known value everything up to the end of the string is taken as the token, so
        // any text after it is dropped.
        int tokenEndIndex = strWithTokenProperty.length(); 
        // The final char is assumed to be the closing quote and is kept out of the truncated part.
        if (hasQuotes) {
            tokenEndIndex--;
        }

        optionalTokenValue = strWithTokenProperty.substring(tokenBeginIndex, tokenEndIndex);
        return String.format("%s%s", strWithTokenProperty.substring(0, tokenBeginIndex), TokenTruncated.truncate(optionalTokenValue));
    }

    /**
     * This is a hardcoded way to truncate a sl token property.
     * Call the token property sl.token=<value>
     * @param strWithTokenProperty - string which contains a token property (sl.token)
     * @return - stringWithTokenProperty containing a truncated token value, or the original stringWithTokenProperty if this did not contains sl.token property.
     */
    public static String truncateTokenSysProperty(String strWithTokenProperty) {
        return truncateTokenSysProperty(strWithTokenProperty, null);
    }

    /**
     * Format the system properties as a {@code {key=value, ...}} string, with the {@code sl.token} value truncated.
     * @param systemProperties - system properties, one of which may be {@code sl.token}
     * @return - string with the sl token truncated / sanitized
     */
    public static String toStringSysPropertiesWithToken(Map<String, ?> systemProperties) {
        StringBuilder sb = new StringBuilder("{");
        int ctr = 1;
        // Only the sl.token entry is truncated; it must hold a String or the cast throws. A null
        // map throws here.
        for (String key : systemProperties.keySet()) {
            if ("sl.token".equals(key)) {
                sb.append(String.format("%s=%s", key, truncateTokenArgValue((String) systemProperties.get(key))));
            } else {
                sb.append(String.format("%s=%s", key, systemProperties.get(key)));
            }
            
            // The counter puts a separator after every entry but the last, so an empty map gives
            // "{}".
            if(ctr<systemProperties.size()){
            	sb.append(", ");
            }
            ctr++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Take a list of jvm args, truncate the sl.token if present and then return the list as json.
     * @param jvmArgs - jvm args already transformed into a string list.
     * @return - json.
     */
    public static String toJson(String[] jvmArgs) {
        return toJson(Arrays.asList(jvmArgs));
    }

    /**
     * Take a list of jvm args, truncate the sl.token if present and then return the list as json.
     * @param jvmArgs - list of jvm args.
     * @return - json.
     */
    public static String toJson(List<String> jvmArgs) {
        return JsonObjectMapper.toJson(truncateTokenInArgs(jvmArgs));
    }

    /**
     * Return a copy of the jvmArgs where (i) the value following a {@code -token} arg is truncated and (ii) sl.token property values are truncated
     * @param jvmArgs - the input jvm args to truncate
     * @return - copy of the input (or empty list) with the token information truncated
     */
    public static List<String> truncateTokenInArgs(List<String> jvmArgs) {
        // A new list is built so the caller's list is never modified; null input gives an empty
        // list.
        final List<String> argsCopy = new ArrayList<>();
        if (jvmArgs == null) {
            return argsCopy;
        }

        boolean prevArgWasToken = false;
        for (String s : jvmArgs) {
            // The arg that follows an exact "-token" arg is taken as the token value.
            if (prevArgWasToken) {
                s = truncateTokenArgValue(s);
                prevArgWasToken = false;
            }
            // Checked after the "-token" step, so a value that also holds sl.token is truncated a
            // second time. A null element throws here.
            if (s.contains("sl.token")) {
                s = truncateTokenSysProperty(s);
            }
            argsCopy.add(s);
            // Compared after truncation, so the flag applies to the next arg only.
            if (s.equals(DASH.concat(TOKEN_ARG))) {
                prevArgWasToken = true;
            }
        }
        return argsCopy;
    }
}
