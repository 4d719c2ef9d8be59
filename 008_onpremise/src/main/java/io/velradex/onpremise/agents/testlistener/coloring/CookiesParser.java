package io.velradex.onpremise.agents.testlistener.coloring;

/**
 * Reads the test identifier that a Cookie header carries, e.g. "a=1; x-sl-testid=&lt;execution&gt;/&lt;test&gt;".
 */
public class CookiesParser {

    /**
     * Returns the value of the cookie named cookieName, compared ignoring case as the handler
     * compares header names, or null when the header holds no such cookie.
     */
    public static String extractTestIdentifier(String cookieName, String cookieHeaderValue) {
        if (cookieHeaderValue == null) {
            return null;
        }
        for (String cookie : cookieHeaderValue.split(";")) {
            int separator = cookie.indexOf('=');
            // A part without '=' or with an empty name is skipped, and only the first '=' splits,
            // so a value may contain '='. The first match wins.
            if (separator > 0 && cookieName.equalsIgnoreCase(cookie.substring(0, separator).trim())) {
                return cookie.substring(separator + 1).trim();
            }
        }
        return null;
    }
}
