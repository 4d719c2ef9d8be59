/*
 * Immutable internal event announcing that a test span started; Lombok's @Value makes both fields
 * private and final and adds getters.
 */
package io.velradex.onpremise.agents.events;

import java.beans.ConstructorProperties;

import lombok.Value;

@Value
public class SlOtelTestSpanStartedEvent implements AgentInternalEvent {

    String spanId;
    String testName;

    @ConstructorProperties({"spanId", "testName"})
    public SlOtelTestSpanStartedEvent(String spanId, String testName) {
        this.spanId = spanId;
        this.testName = testName;
    }
}
