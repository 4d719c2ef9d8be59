/*
 * Turns test-framework callbacks into agent events and tracks which test is currently running.
 * Each handler except shutdown returns early when the agent is disabled. Otherwise it validates
 * its identifiers, bumps the shared counters, sets the state tracker's current test identifier and
 * pushes a start or end event through the agent manager. handleExecutionStart lazily builds the
 * execution id handler, and handleShutdown ends the execution through that same handler.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.lombok.Setter;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.events.CountersData;
import io.velradex.onpremise.agents.testlistener.events.TestEndEvent;
import io.velradex.onpremise.agents.testlistener.events.TestStartEvent;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.TestResult;
import io.velradex.onpremise.agents.testlistener.utils.TestStateHelper;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.util.Collections;

public class TestExecutionController {
  private AgentManager agentManager;

  private StateTracker stateTracker;
  private BuildSessionData buildSessionData;
  /**
   * Can be injected through the setter; if it is still null at first use, initExecutionIdHandler
   * builds one from the agent configuration and build session data.
   */
  @Setter
  private FrameworksExecutionIdHandler executionIdHandler;

  public static final long SKIPPED_TEST_DURATION = -1L;

  private static final String INIT_TEST_IDENTTIFIER = "__init";

  private static final String EXECUTION_ID_FIELD_NAME = "executionId";
  private static final String TEST_NAME_FIELD_NAME = "testName";

  /**
   * Static, so every controller instance increments the same counters; each event receives
   * counters.clone() taken right after its increment.
   */
  private static CountersData counters = new CountersData();

  public TestExecutionController(AgentManager agentManager, StateTracker stateTracker, BuildSessionData buildSessionData) {
    this.agentManager = agentManager;
    this.stateTracker = stateTracker;
    this.buildSessionData = buildSessionData;
  }

  private void initExecutionIdHandler() {
    if (executionIdHandler == null) {
      executionIdHandler = new FrameworksExecutionIdHandler(agentManager.getConfigurationData(), buildSessionData);
    }
  }

  public String handleExecutionStart() {
    if (isDisable()) {
      return "";
    }

    initExecutionIdHandler();
    String executionId = executionIdHandler.getExecutionId();
    assertValueDefined(executionId, EXECUTION_ID_FIELD_NAME);

    // Until handleTestStart replaces it, the state tracker reports the execution id combined with
    // "__init" as the current test.
    setCurrentTestIdentifier(createTestId(executionId, INIT_TEST_IDENTTIFIER));

    return executionId;
  }


  public void handleTestStart(String executionId, String testName, TestFramework testFramework) {
    if (isDisable()) {
      return;
    }

    assertValueDefined(executionId, EXECUTION_ID_FIELD_NAME);
    assertValueDefined(testName, TEST_NAME_FIELD_NAME);
    counters.incrementTestStart();

    // The identifier is set before the start event is pushed.
    setCurrentTestIdentifier(createTestId(executionId, testName));
    agentManager.pushEvent(new TestStartEvent(counters.clone(), executionId, testName, testFramework));
  }


  public void handleTestEnd(String executionId, String testName, long duration, TestResult result) {
    if (isDisable()) {
      return;
    }

    assertValueDefined(executionId, EXECUTION_ID_FIELD_NAME);
    assertValueDefined(testName, TEST_NAME_FIELD_NAME);
    counters.incrementTestEnd();

    // result must be non-null because toString is called on it. The current test identifier is
    // left in place; callers clear it with removeCurrentTestIdentifier.
    agentManager.pushEvent(new TestEndEvent(counters.clone(), executionId, testName, result.toString(), duration, Collections.emptyList()));
  }


  public void removeCurrentTestIdentifier() {
    stateTracker.removeCurrentTestIdentifier();
  }

  public String getCurrentTestIdentifier(){
    if (isDisable()) {
      // A disabled agent yields an empty string rather than null.
      return "";
    }

    return stateTracker.getCurrentTestIdentifier();
  }

  public void handleShutdown() {
   // Unlike the other handlers, this runs even when the agent is disabled.
   initExecutionIdHandler();
   executionIdHandler.endExecution();
  }

  protected String createTestId(String testSuiteId, String testName) {
    return TestStateHelper.combineExecutionIdAndTestName(testSuiteId, testName);
  }

  public void setCurrentTestIdentifier(String testIdentifier) {
    stateTracker.setCurrentTestIdentifier(testIdentifier);
  }

  private void assertValueDefined(String value, String fieldName) {
    // For example, an empty testName throws with the message "'testName' cannot be null or empty
    // string".
    if (StringUtils.isNullOrEmpty(value)) {
      throw new IllegalArgumentException("'" + fieldName + "' cannot be null or empty string");
    }
  }

  private boolean isDisable() {
    return !AgentManager.isEnabled();
  }

}
