/*
 * Immutable value key naming a method by owner class, original name and descriptor.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Value;

@Value
public class RenamedMethodKey {
    private String ownerClassName;
    private String originalName;
    private String descriptor;
}
