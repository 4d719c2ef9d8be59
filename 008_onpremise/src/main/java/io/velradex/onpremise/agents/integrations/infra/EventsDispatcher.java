/*
 * Reports a test run: starting an execution returns an id, and that id is then passed with each
 * test's start and end.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

public interface EventsDispatcher {

    String handleExecutionStart();

    void handleTestStart(String currentExecutionId, String testId, TestFramework framework);

    void handleTestEnd(String currentExecutionId, String testId, long duration, TestResult testResult);
}
