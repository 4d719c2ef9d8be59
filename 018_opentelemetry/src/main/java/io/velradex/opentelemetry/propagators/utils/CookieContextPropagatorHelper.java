/*
 * Pulls a named value out of a raw cookie header. It locates the key text, takes what follows its
 * equals sign up to the next semicolon or the end of the header, and URL-decodes it as UTF-8. An
 * absent key or an empty value yields null.
 */
package io.velradex.opentelemetry.propagators.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CookieContextPropagatorHelper {
    public static final String COOKIE_HEADER_VALUE_SEPARATOR = ";";

    public static String extractTestName(String cookieHeaderValue) {
        return extractKey(cookieHeaderValue, "x-sl-test-name");
    }

    public static String extractExecutionId(String cookieHeaderValue) {
        return extractKey(cookieHeaderValue, "x-sl-execution-id");
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            System.out.println("UnsupportedEncodingException " + e);
            return value;
        }
    }

    private static String extractKey(String header, String key) {
        if (header == null) {
            return null;
        }

        final int keyStartIndex = header.indexOf(key);
        if (keyStartIndex == -1) {
            return null;
        }

        // Skips the key and the '=' that follows it
        final int valueStartIndex = keyStartIndex + key.length() + 1;
        if (header.length() <= valueStartIndex) {
            return null;
        }

        // For the header "a=1; x-sl-test-name=login%20flow; x-sl-execution-id=42", the test-name
        // key sits at index 5 and the value starts at 20. It ends at the ';' at 32 and decodes to
        // "login flow".
        final int separatorIndex = header.indexOf(";", keyStartIndex);
        final int valueEndIndex = separatorIndex != -1 ? separatorIndex : header.length();
        if (valueEndIndex <= valueStartIndex){
            return null;
        }

        return decode(header.substring(valueStartIndex, valueEndIndex));
    }
}
