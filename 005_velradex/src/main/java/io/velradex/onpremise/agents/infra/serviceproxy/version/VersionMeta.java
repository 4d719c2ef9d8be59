package io.velradex.onpremise.agents.infra.serviceproxy.version;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Information of Meta data returned from the version service
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
public class VersionMeta {
    /**
     * Unknown fields in the service response are ignored on deserialization; this value is kept as
     * the raw string sent.
     */
    private String generated;
    private String requestUrl;
    private VersionMetaQuery query;
    
}
