package io.velradex.onpremise.agents.events;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Internal agent event with notification about new active test span created by SlOtel agent
 */
@AllArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public final class SlOtelTestSpanStartedEvent implements AgentInternalEvent {
    /**
     * Identifies the new span; both fields may be null since the constructor does not check them.
     */
    private final String spanId;
    private final String testName;
}
