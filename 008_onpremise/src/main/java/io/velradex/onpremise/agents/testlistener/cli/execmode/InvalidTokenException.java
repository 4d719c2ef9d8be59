package io.velradex.onpremise.agents.testlistener.cli.execmode;

/**
 * Thrown by AbstractMode.validateToken after it printed the token's errors; the modes end quietly
 * on it.
 */
public class InvalidTokenException extends RuntimeException {
    /**
     * Carries only a message; no cause is attached.
     */
    public InvalidTokenException(String message) {
        super(message);
    }
}
