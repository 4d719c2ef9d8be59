package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.ftv.model.BuildStatusData;

import lombok.Data;

/**
 * The server's answer with the build map submission status under "data".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildStatusResponse {
    /**
     * Null when the answer has no "data"; other top-level fields are ignored.
     */
    private BuildStatusData data;
}
