/*
 * Unchecked exception raised when the end-of-build-scan post fails.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class ScanEndServiceProxyException extends RuntimeException {
    public ScanEndServiceProxyException(String message) {
        super(message);
    }
}
