package io.velradex.agents.infra.integration.exceptions;

/**
 * A build tool integration that cannot go on.
 */
public class IntegrationException extends RuntimeException {
    /**
     * Unchecked, so callers need no throws clause; only a message is kept, never a cause.
     */
    public IntegrationException(String message) {
        super(message);
    }
}
