package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The end of a partial build scan: the agent, the number of build map parts it sent, the lab and
 * the scan's status.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BuildEndRequest {
    private String agentId;
    /**
     * An int, so it is 0 when the no-argument constructor is used.
     */
    private int partsCount;
    private String labId;
    /**
     * Null until set when the no-argument constructor is used.
     */
    private ScanStatus status;
}
