package io.velradex.onpremise.agents.infra.urlbuilder;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encoders (UTF-8, upper-case hex) for the parts of a url: a path segment keeps the
 * characters RFC 3986 allows there and encodes a space as %20; a form parameter (query key or
 * value) keeps letters, digits and "-_.*" and encodes a space as '+'.
 */
public final class UrlEscapersFactory {

    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Escaper PATH_SEGMENT = new Escaper(ALPHANUMERIC + "-._~" + "!$&'()*+,;=" + ":@", false);
    private static final Escaper FORM_PARAMETER = new Escaper(ALPHANUMERIC + "-_.*", true);

    private UrlEscapersFactory() {
    }

    public static Escaper urlPathSegmentEscaper() {
        return PATH_SEGMENT;
    }

    public static Escaper urlFormParameterEscaper() {
        return FORM_PARAMETER;
    }

    public static final class Escaper {
        private static final char[] HEX = "0123456789ABCDEF".toCharArray();
        private final String safeChars;
        private final boolean plusForSpace;

        private Escaper(String safeChars, boolean plusForSpace) {
            this.safeChars = safeChars;
            this.plusForSpace = plusForSpace;
        }

        public String escape(String value) {
            StringBuilder escaped = new StringBuilder(value.length());
            for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
                char c = (char) (b & 0xFF);
                if (c < 0x80 && safeChars.indexOf(c) >= 0) {
                    escaped.append(c);
                } else if (c == ' ' && plusForSpace) {
                    escaped.append('+');
                } else {
                    escaped.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
                }
            }
            return escaped.toString();
        }
    }
}
