/*
 * Builds log lines for outgoing HTTP requests and their results, shortening bodies to a
 * configurable length and passing tokens through TokenTruncated. The body limit is read from the
 * sl.maxPrintBodySize system property on first use and cached in a static field.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.http.Header;
import io.velradex.dependencies.org.apache.http.client.methods.HttpRequestBase;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConstants;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.util.HashMap;
import java.util.Map;

public final class HttpClientLogFormatter {

    public static final int DEFAULT_MAX_PRINT_BODY_SIZE = 1024;

    /**
     * -1 means not loaded yet; getBodySize fills it on first use.
     */
    private static int printableBodySize = -1;

    public static String bodyToLogString(String bodyJson) {
        if (bodyJson == null) {
            return bodyJson;
        }

        String printable = "";

        // The condition calls getBodySize first, so printableBodySize is loaded before the
        // substring uses it. With the default 1024, a 1500-character body prints its first 1024
        // characters plus the truncation note, while a 1024-character body prints whole.
        if (bodyJson.length() > getBodySize()) {
            printable = String.format("%s...(truncated to %s Bytes)", bodyJson.substring(0, printableBodySize), printableBodySize);
        } else {
            printable = bodyJson;
        }

        return printable;
    }


    /**
     * Passes the token through TokenTruncated rather than logging it as given.
     */
    public static String logRequestStartMsg(String serviceTag, String method, String url, String token, String nullableBody) {
        return String.format("[To %s] - sending %s, url:'%s', token: %s, body:'%s'",
                serviceTag,
                method,
                url,
                TokenTruncated.truncate(token),
                bodyToLogString(nullableBody));
    }

    /**
     * Variant for Apache HttpClient requests that takes method, URI and headers from the request,
     * with bearer tokens shortened by collectRequestHeaders.
     */
    public static String logRequestStartMsg(String serviceTag, HttpRequestBase httpRequest, String nullableBody) {
        return String.format("[To %s] - sending %s, url:'%s', headers: %s, body:'%s'",
                serviceTag,
                httpRequest.getMethod(),
                httpRequest.getURI().toString(),
                collectRequestHeaders(httpRequest),
                bodyToLogString(nullableBody));
    }

    /**
     * Picks one of three formats: ok results include the body, a 404 is tagged as resource not
     * found, and anything else is logged as failed without the body.
     */
    public static <T> String logRequestEndMsg(String serviceTag, String method, String url, SLHttpResult<T> slResult) {

        if (slResult.isStatusCodeOk()) {
            return String.format("[From %s] - responsed %s, body:'%s'",
                    serviceTag,
                    toStringMethodResult(method, url, slResult),
                    bodyToLogString(slResult.getBody()));
        }

        if (slResult.getStatusCode() == SLHttpConstants.HTTP_CODE_404) {
            return String.format("[From %s] - %s (resource not found)", serviceTag, toStringMethodResult(method, url, slResult));
        }

        return String.format("[From %s] - failed %s", serviceTag, toStringMethodResult(method, url, slResult));
    }

    public static <T> String toStringMethodResult(String method, String url, SLHttpResult<T> slResult) {
        return String.format("%s url:'%s', status:%s, message:%s", method, url, slResult.getStatusCode(), slResult.getStatusMessage());
    }

    /**
     * One map entry per header name, so for a repeated header only the last value seen is kept,
     * and header order is not preserved.
     */
    private static Map<String, String> collectRequestHeaders(HttpRequestBase httpRequest) {
        Map<String, String> headers = new HashMap<>();

        for (Header header : httpRequest.getAllHeaders()) {
            // Only Authorization headers containing "Bearer " are shortened; the whole value,
            // prefix included, goes to TokenTruncated and is then prefixed with "Bearer " again.
            // All other headers are logged verbatim.
            if (header.getName().equals("Authorization") &&
                    header.getValue().contains("Bearer ")) {
                headers.put(
                        header.getName(),
                        "Bearer " + TokenTruncated.truncate(header.getValue()));
            } else {
                headers.put(header.getName(), header.getValue());
            }
        }
        return headers;
    }

    private static int getBodySize() {
        // Only a positive cached value is reused, so a property that yields zero or a negative
        // number is read again on every call.
        if (printableBodySize > 0) {
            return printableBodySize;
        }

        printableBodySize = SystemPropertiesHelper.getIntProperty("sl.maxPrintBodySize", DEFAULT_MAX_PRINT_BODY_SIZE);
        return printableBodySize;
    }

    private HttpClientLogFormatter() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
