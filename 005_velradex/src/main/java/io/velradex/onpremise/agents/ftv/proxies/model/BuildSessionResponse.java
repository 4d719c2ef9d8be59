package io.velradex.onpremise.agents.ftv.proxies.model;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.onpremise.agents.ftv.model.BuildSessionData;

import lombok.Data;

/**
 * The server's answer with the build session under "data".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionResponse {
    /**
     * Null when the answer has no "data"; other top-level fields are ignored.
     */
    private BuildSessionData data;
}
