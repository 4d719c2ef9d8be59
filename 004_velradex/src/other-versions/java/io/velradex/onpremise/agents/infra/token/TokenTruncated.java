/*
 * Shortens token text for display to its last VISIBLE_TOKEN_SIZE characters behind "...". It swaps
 * in TOKEN_VALUE_MASK when the sl.maskData property is true, and it hides the word after "token"
 * in a command line.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class TokenTruncated {
    public static final int VISIBLE_TOKEN_SIZE = 10;
    public static final String TOKEN_VALUE_PPREFIX = "...";
    public static final String TOKEN_VALUE_MASK = "";

    public static String truncate(String origToken) {
        // Null, empty and tokens of up to 10 characters come back unchanged; "ABCDEFGHIJKLMNO"
        // becomes "...FGHIJKLMNO".
        if (StringUtils.isNullOrEmpty(origToken) || origToken.length() <= VISIBLE_TOKEN_SIZE) {
            return origToken;
        }

        return TOKEN_VALUE_PPREFIX + origToken.substring(origToken.length() - VISIBLE_TOKEN_SIZE);
    }

    public static String truncateOrMask(String origToken) {
        return SystemPropertiesHelper.getBoolProperty("sl.maskData", false) ? TOKEN_VALUE_MASK : truncate(origToken);
    }

    /**
     * Needs whitespace after the word "token", so "app -token abc" becomes "app -token ***" while
     * "sl.token=abc" is left alone.
     */
    private static final Pattern TOKEN_REPLACE_PATTERN = Pattern.compile("\\btoken\\s+(\\S+)");

    public static String maskTokenInCommandLine(String commandLine) {
        if(commandLine == null) return "<null>";
        return TOKEN_REPLACE_PATTERN.matcher(commandLine).replaceAll("token ***");
    }
}
