/*
 * Unchecked exception raised when build-session data cannot be fetched.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class BuildServiceProxyException extends RuntimeException {
    public BuildServiceProxyException(String message) {
        super(message);
    }
}
