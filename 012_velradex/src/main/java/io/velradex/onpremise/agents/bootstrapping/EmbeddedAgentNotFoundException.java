package io.velradex.onpremise.agents.bootstrapping;

/**
 * The core agent jar embedded in the package could not be loaded: the one bootstrap failure that
 * is never swallowed.
 */
public class EmbeddedAgentNotFoundException extends RuntimeException {
    /**
     * The load failure is kept as the cause, so its stack trace survives the wrapping.
     */
    public EmbeddedAgentNotFoundException(Throwable cause) {
        super(cause);
    }
}
