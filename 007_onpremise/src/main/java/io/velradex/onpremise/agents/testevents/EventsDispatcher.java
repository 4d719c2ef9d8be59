/*
 * Declares the callbacks that report a test run: starting the execution returns an id, and each
 * later test start and end event carries that id with the test's own id.
 */
package io.velradex.onpremise.agents.testevents;

import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agentevents.events.testevents.TestName;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;

import java.util.List;

public interface EventsDispatcher {
    String handleExecutionStart();

    void handleTestStart(String executionId, String testId, TestFramework framework);

    void handleTestEnd(String executionId, String testId, long testDuration, TestResult testResult);

    void handleTestEnd(String executionId, String testId, long testDuration, TestResult testResult, List<TestName> executionMetadataList);
}
