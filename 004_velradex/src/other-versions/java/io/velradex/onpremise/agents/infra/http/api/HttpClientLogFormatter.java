/*
 * Builds log lines for outgoing requests and their results, shortening long bodies and masking
 * tokens. Request-start lines include either a truncated token or all headers with bearer values
 * masked. End lines choose their wording by status: success with body, 404 as not found, otherwise
 * failed. The body-length limit is fetched lazily from SLHttpConfiguration and cached in a static
 * field.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import java.util.HashMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;

@UtilityClass
public final class HttpClientLogFormatter {
    /**
     * -1 means not yet loaded; while the value is not positive, getBodySize reads the
     * configuration again on every call.
     */
    private static int printableBodySize = -1;

    public static String bodyToLogString(String bodyJson) {
        // Null yields an empty string, so callers can always append the result.
        if (bodyJson == null) {
            return "";
        }
        String printable;
        // getBodySize fills printableBodySize, so it must run before the substring; with limit 5
        // and a 12-char body the output is the first 5 chars followed by "...(truncated to 5
        // chars, full length: 12)".
        if (bodyJson.length() > getBodySize()) {
            printable = String.format(
                    "%s...(truncated to %s chars, full length: %s)",
                    bodyJson.substring(0, printableBodySize),
                    printableBodySize,
                    bodyJson.length());
        } else {
            printable = bodyJson;
        }
        return String.format(", body:'%s'", printable);
    }

    
    public static String logRequestStartMsg(String serviceTag, String method, String url, String token, String nullableBody) {
        return String.format("[To %s] - sending %s, url:'%s', token: %s'%s'", serviceTag, method, url, TokenTruncated.truncateOrMask(token), bodyToLogString(nullableBody));
    }

    public static String logRequestStartMsg(String serviceTag, HttpUriRequestBase httpRequest, String nullableBody) {
        // The headers map is printed with Map.toString, after any bearer token has been masked.
        return String.format("[To %s] - sending %s, url:'%s', headers: %s'%s'", serviceTag, httpRequest.getMethod(), httpRequest.getRequestUri(), collectRequestHeaders(httpRequest), bodyToLogString(nullableBody));
    }

    public static <T> String logRequestEndMsg(String serviceTag, String method, String url, SLHttpResult<T> slResult) {
        // Only successful responses have their body logged.
        if (slResult.isStatusCodeOk()) {
            return String.format("[From %s] - responsed %s'%s'", serviceTag, toStringMethodResult(method, url, slResult), bodyToLogString(slResult.getBody()));
        }
        
        // A 404 is reported as a missing resource rather than as a failure.
        if (slResult.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
            return String.format("[From %s] - %s (resource not found)", serviceTag, toStringMethodResult(method, url, slResult));
        }
        
        return String.format("[From %s] - failed %s", serviceTag, toStringMethodResult(method, url, slResult));
    }

    public static <T> String toStringMethodResult(String method, String url, SLHttpResult<T> slResult) {
        return String.format("%s url:'%s', status:%s, message:%s", method, url, slResult.getStatusCode(), slResult.getStatusMessage());
    }

    private static Map<String, String> collectRequestHeaders(HttpUriRequestBase httpRequest) {
        // HashMap keeps one value per name, so a repeated header shows only its last value, and
        // the printed order is not the order in the request.
        Map<String, String> headers = new HashMap<>();
        for (Header header: httpRequest.getHeaders()) {
            // Only an Authorization header containing "Bearer " is masked; the whole value,
            // including the prefix, goes to truncateOrMask and a new prefix is prepended.
            if (header.getName().equals(HttpHeaders.AUTHORIZATION) && header.getValue().contains("Bearer ")) {
                headers.put(header.getName(), "Bearer " + TokenTruncated.truncateOrMask(header.getValue()));
            } else {
                headers.put(header.getName(), header.getValue());
            }
        }
        return headers;
    }
    
    private static int getBodySize() {
        // Once a positive limit is cached, the configuration is not read again.
        if (printableBodySize > 0) {
            return printableBodySize;
        }
        printableBodySize = SLHttpConfiguration.getPrintableBodySize();
        return printableBodySize;
    }
}
