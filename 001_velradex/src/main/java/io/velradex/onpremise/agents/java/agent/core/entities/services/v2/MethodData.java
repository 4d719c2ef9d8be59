package io.velradex.onpremise.agents.java.agent.core.entities.services.v2;

import lombok.Data;

/**
 * A method in a V2 footprints request, referred to by its index; appIdx is its app's index.
 */
@Data
public class MethodData {
    private String name;
    private String hash;
    /**
     * Boxed, so it stays null rather than 0 when unset.
     */
    private Integer appIdx;
}
