package io.velradex.onpremise.agents.infra.configuration.properties;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A resolved sl.* property: its canonical name, the name and value it was found under, and the source's name. */
@Data
@AllArgsConstructor
public class SlProperty {
    private String canonicalName;
    /**
     * May differ from canonicalName, such as an environment variable name.
     */
    private String originalName;
    private String value;
    private String source;
}
