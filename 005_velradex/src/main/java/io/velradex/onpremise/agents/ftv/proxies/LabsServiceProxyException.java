/*
 * Unchecked exception raised when lab data cannot be fetched.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class LabsServiceProxyException extends RuntimeException {
    public LabsServiceProxyException(String message) {
        super(message);
    }
}
