/*
 * Shared header names, header values and HTTP status codes used when building requests and
 * checking responses.
 */
package io.velradex.onpremise.agents.infra.http.api;

public final class SLHttpConstants {

    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * Ends with a space, so a token can be appended directly after it.
     */
    public static final String BEARER = "Bearer ";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APP_JSON = "application/json";
    public static final String JSON_CONTENT = "application/json;charset=utf-8";

    public static final String ACCEPT_CHARSET = "Accept-Charset";
    public static final String UTF8_CHARSET = "utf-8";

    public static int HTTP_CODE_400 = 400;
    public static int HTTP_CODE_404 = 404;
    public static int HTTP_CODE_200 = 200;
    public static int HTTP_CODE_204 = 204;
    /**
     * -1 lies outside the range of HTTP status codes, so it cannot be confused with a status
     * returned by a server.
     */
    public static int HTTP_EXCEPTION = -1;

}
