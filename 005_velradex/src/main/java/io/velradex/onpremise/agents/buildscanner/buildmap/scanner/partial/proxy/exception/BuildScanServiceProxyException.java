package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.exception;

/**
 * A build map part or the end of a partial scan that cannot be sent.
 */
public class BuildScanServiceProxyException extends RuntimeException {
    /**
     * Unchecked, so senders need not declare it; it holds only a message, with no cause.
     */
    public BuildScanServiceProxyException(String message) {
        super(message);
    }
}
