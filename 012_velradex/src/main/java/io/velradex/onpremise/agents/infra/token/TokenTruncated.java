/*
 * Shortens or hides token values before they reach logs. truncate keeps only the last 10
 * characters behind a "..." prefix. truncateOrMask swaps the whole value for TOKEN_VALUE_MASK when
 * the system property sl.maskData is true. maskTokenInCommandLine rewrites the word "token" and
 * the argument after it.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.experimental.UtilityClass;

import java.util.regex.Pattern;

@UtilityClass
public class TokenTruncated {
    public static final int VISIBLE_TOKEN_SIZE = 10;
    public static final String TOKEN_VALUE_PPREFIX = "...";
    public static final String TOKEN_VALUE_MASK = "";

    /**
     * \b requires a word boundary before "token", so "-token x" matches but "mytoken x" does not.
     */
    private static final Pattern TOKEN_REPLACE_PATTERN = Pattern.compile("\\btoken\\s+(\\S+)");

    public static String truncate(String origToken) {
        if (StringUtils.isNullOrEmpty(origToken)) { return origToken; }

        if (origToken.length() > VISIBLE_TOKEN_SIZE) {
            // Example: "abcdefghijklmno" (15 chars) becomes "...fghijklmno"; values of 10
            // characters or fewer come back whole.
            return TOKEN_VALUE_PPREFIX + origToken.substring(origToken.length() - VISIBLE_TOKEN_SIZE);
        }

        return origToken;
    }

    public static String truncateOrMask(String origToken){
        if (SystemPropertiesHelper.getBoolProperty("sl.maskData", false)){
            return TOKEN_VALUE_MASK;
        }
        return truncate(origToken);
    }

    public static String maskTokenInCommandLine(String commandLine) {
        if (commandLine == null) {
            return "<null>";
        }

        // Only the first run of non-space characters after "token" is replaced: "--token abc def"
        // becomes "--token *** def".
        return TOKEN_REPLACE_PATTERN.matcher(commandLine).replaceAll("token ***");
    }
}
