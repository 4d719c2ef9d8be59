/*
 * Adds the execution id and test name shared by test start and end events, leaving comparison to
 * each subclass.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;

public abstract class TestEvent extends BaseEvent
{
  private String executionId;
  private String testName;

  public TestEvent(EventTypes eventType, CountersData countersData)
  {
    super(eventType, countersData);
  }

  public String getExecutionId()
  {
    return executionId;
  }

  public void setExecutionId(String executionId)
  {
    this.executionId = executionId;
  }

  public String getTestName()
  {
    return testName;
  }

  public void setTestName(String testName)
  {
    this.testName = testName;
  }

  /**
   * Redeclared abstract so each concrete test event must supply its own comparison.
   */
  @Override
  public abstract CompareResult<String> compare(BaseEvent eventToCompare);

  @Override
  public String toString()
  {
    // Subclasses that do not override this, such as TestStartEvent, print in this form.
    return "TestEvent{" +
        "type='" + eventType + '\'' +
        ", executionId='" + executionId + '\'' +
        ", testName='" + testName + '\'' +
        '}';
  }


}
