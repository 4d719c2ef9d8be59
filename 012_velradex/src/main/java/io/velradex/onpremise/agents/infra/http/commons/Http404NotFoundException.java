/*
 * An unchecked exception for a not-found condition, which can be built with or without a message.
 */
package io.velradex.onpremise.agents.infra.http.commons;

public class Http404NotFoundException extends RuntimeException {
    public Http404NotFoundException() {
    }

    public Http404NotFoundException(String message) {
        super(message);
    }
}
