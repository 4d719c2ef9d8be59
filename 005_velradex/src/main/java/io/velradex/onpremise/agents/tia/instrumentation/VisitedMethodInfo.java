package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Value;

/**
 * A method already written to a test class, by name and descriptor.
 */
@Value
class VisitedMethodInfo {
    /**
     * Equality covers both fields, so overloads that share a name stay distinct.
     */
    String name;
    String desc;
}
