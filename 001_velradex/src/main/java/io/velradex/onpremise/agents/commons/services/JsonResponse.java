package io.velradex.onpremise.agents.commons.services;

import lombok.Data;

/**
 * A response read into T, together with its HTTP status code.
 */
@Data
public class JsonResponse<T> {
    private T responseObject;
    private int statusCode;
}
