package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 
 * Information of query data returned from the version service
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
public class VersionMetaQuery {
    private String agentType;
    /**
     * Kept as a string as received from the service, not parsed into a boolean.
     */
    private String isDefault;

}
