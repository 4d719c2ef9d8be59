package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An element of the build map (class, method, line) identified by the hash of its code.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HashedCodeElement {
    /**
     * Null until set when the no-argument constructor is used.
     */
    private String hash;
}
