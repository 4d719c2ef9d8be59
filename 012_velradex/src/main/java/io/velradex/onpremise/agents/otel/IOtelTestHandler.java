package io.velradex.onpremise.agents.otel;

import java.util.Map;

/**
 * Turns test starts and ends into OpenTelemetry spans; the OpenTelemetry extension implements it
 * and the test listener loads it by name.
 */
public interface IOtelTestHandler {

    /**
     * @return the id of the span started for the test
     */
    String pushTestStartEvent(String executionId, String testName, String framework, Map<String, Object> attributes);

    void pushTestEndEvent(String executionId, String testName, String result, long duration, Map<String, Object> attributes);
}
