package io.velradex.onpremise.agentevents.events.testevents;

import lombok.Data;

/**
 * Which variant of a test ran, e.g. one set of parameters of a parameterized test.
 */
@Data
public class TestVariant {
    private String name;
}
