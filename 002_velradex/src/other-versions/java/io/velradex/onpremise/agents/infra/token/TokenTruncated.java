/*
 * Shortens a token for display to its last ten characters after a '...' prefix. Null, empty, or
 * ten-or-fewer-character strings come back unchanged; a 15-character token, for example, becomes
 * 13 characters.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public final class TokenTruncated {

    public static final int VISIBLE_TOKEN_SIZE = 10;
    public static final String TOKEN_VALUE_PPREFIX = "...";

    public static String truncate(String origToken) {
        if (StringUtils.isNullOrEmpty(origToken) || origToken.length() <= VISIBLE_TOKEN_SIZE) {
            return origToken;
        }
        return TOKEN_VALUE_PPREFIX + origToken.substring(origToken.length() - VISIBLE_TOKEN_SIZE);
    }

    /**
     * prevent instantiation
     */
    private TokenTruncated() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
