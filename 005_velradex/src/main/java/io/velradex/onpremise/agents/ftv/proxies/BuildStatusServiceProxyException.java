/*
 * Unchecked exception raised when the build scan status cannot be fetched.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class BuildStatusServiceProxyException extends RuntimeException {
    public BuildStatusServiceProxyException(String message) {
        super(message);
    }
}
