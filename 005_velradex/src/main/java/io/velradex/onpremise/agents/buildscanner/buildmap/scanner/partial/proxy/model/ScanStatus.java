package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How a partial build scan ended: its result, a message and how long it took (ms).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScanStatus {
    /**
     * False until set when the no-argument constructor is used.
     */
    private boolean success;
    private String message;
    /**
     * In milliseconds; 0 until set.
     */
    private long duration;
}
