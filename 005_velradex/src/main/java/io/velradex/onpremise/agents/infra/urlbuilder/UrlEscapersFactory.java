package io.velradex.onpremise.agents.infra.urlbuilder;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

/**
 * Percent-encoders (UTF-8) for the parts of a url, Guava's: a path segment keeps the characters
 * RFC 3986 allows there and encodes a space as %20; a form parameter (query key or value) keeps
 * letters, digits and "-_.*" and encodes a space as '+'.
 */
public final class UrlEscapersFactory {

    private UrlEscapersFactory() {
    }

    public static Escaper urlPathSegmentEscaper() {
        // A '/' inside the value is encoded as %2F, so escape one segment at a time.
        return UrlEscapers.urlPathSegmentEscaper();
    }

    public static Escaper urlFormParameterEscaper() {
        // e.g. "a b&c" becomes "a+b%26c".
        return UrlEscapers.urlFormParameterEscaper();
    }
}
