package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The body of a build-cached-skipped report: the agent that skipped the module's scan.
 */
@Data
@AllArgsConstructor
public class BuildCachedRequest {
    private String agentId;
}
