/*
 * Immutable holder for a single test name; the no-argument form leaves it null.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;

@Data
@NoArgsConstructor(force = true)
@RequiredArgsConstructor
public final class TestName {
    private final String testName;
}
