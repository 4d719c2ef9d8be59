package io.velradex.onpremise.agents.commons.services;

import lombok.Data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A response: its status code and body stream (a copy in memory where it is read more than once).
 */
@Data
public class HttpResponse {
    private int statusCode;
    private InputStream responseStream;
    private ByteArrayInputStream byteArrayInputStream;

    public boolean isStatusCodeOk() {
        // Any 2xx status counts: 200 and 204 pass, 199 and 300 don't.
        return statusCode >= 200 && statusCode < 300;
    }
}
