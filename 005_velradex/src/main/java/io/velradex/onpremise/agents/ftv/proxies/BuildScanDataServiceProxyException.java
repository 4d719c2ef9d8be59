/*
 * Unchecked exception for rejected build-scan input to the part upload.
 */
package io.velradex.onpremise.agents.ftv.proxies;

public class BuildScanDataServiceProxyException extends RuntimeException {
    public BuildScanDataServiceProxyException(String message) {
        super(message);
    }
}
