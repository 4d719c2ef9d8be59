/*
 * Holds one HTTP response as status code and message, raw body text and an optional typed response
 * object, with Lombok generating the accessors and the no-argument constructor.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class SLHttpResult<T>
{
    private int statusCode;
    private String statusMessage;
    private String body;
    private T responseObject;

    public boolean isStatusCodeOk()
    {
        // The lower bound is inclusive and the upper exclusive, so a code equal to HTTP_CODE_400
        // is not ok.
        return statusCode >= SLHttpConstants.HTTP_CODE_200 && statusCode < SLHttpConstants.HTTP_CODE_400;
    }

    @Override
    public String toString()
    {
        // Only the body's length is printed, or "null" when there is no body.
        return String.format(
                "SLHttpResult {\n" +
                        "\tstatusCode:%s, \n" +
                        "\tstatusMessage:%s \n" +
                        "\tresponseObject:%s, \n" +
                        "\tbody length:%s\n}",
                statusCode, statusMessage, responseObject, body != null ? body.length() : "null"
        );
    }

    /**
     * Fixes T to Void as a named class, usable where a class literal is needed.
     */
    public static class SLHttpResultVoid extends SLHttpResult<Void>
    {
    }
}
