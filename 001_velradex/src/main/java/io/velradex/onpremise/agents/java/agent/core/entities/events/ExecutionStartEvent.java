/*
 * Records that an execution started, with its id and the framework name. Comparison stops after
 * one Type difference when kinds differ; otherwise execution id, framework and timestamp are each
 * checked and a difference is added per mismatch, so up to three can be reported.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.Difference;

public class ExecutionStartEvent extends BaseEvent
{
  private String executionId;
  private String framework;

  /**
   * Builds an event with no counters snapshot; its timestamp and thread id come from the moment
   * and thread of this call.
   */
  public static ExecutionStartEvent create(String executionId, String framework)
  {
    ExecutionStartEvent event = new ExecutionStartEvent();
    event.setExecutionId(executionId);
    event.setFramework(framework);
    return event;
  }

  public ExecutionStartEvent()
  {
    this(null);
  }

  public ExecutionStartEvent(CountersData countersData)
  {
    super(EventTypes.executionIdStarted, countersData);
  }

  public String getExecutionId()
  {
    return executionId;
  }

  public void setExecutionId(String executionId)
  {
    this.executionId = executionId;
  }

  public String getFramework()
  {
    return framework;
  }

  public void setFramework(String framework)
  {
    this.framework = framework;
  }

  @Override
  public CompareResult<String> compare(BaseEvent eventToCompare)
  {
    CompareResult<String> compareResult = new CompareResult<String>();

    if (getType() != eventToCompare.getType())
    {
      Difference<String> difference = Difference.create("Type", getType().toString(), eventToCompare.getType().toString());
      compareResult.addDifference(difference);
      return compareResult;
    }

    ExecutionStartEvent otherEvent = (ExecutionStartEvent) eventToCompare;

    // The equals call is made on this event's value, so this event's execution id must be
    // non-null.
    if (!getExecutionId().equals(otherEvent.getExecutionId()))
    {
      Difference<String> difference = Difference.create("ExecutionId", getExecutionId(), otherEvent.getExecutionId());
      compareResult.addDifference(difference);
    }

    // Likewise this event's framework must be set before comparing.
    if (!getFramework().equals(otherEvent.getFramework()))
    {
      Difference<String> difference = Difference.create("Framework", getFramework(), otherEvent.getFramework());
      compareResult.addDifference(difference);
    }

    // Compared as boxed values, so two events created in different milliseconds report a Timestamp
    // difference even when the id and framework match.
    Long thisTimestamp = getTimestamp();
    Long eventToCompareTimestamp = otherEvent.getTimestamp();

    if (!thisTimestamp.equals(eventToCompareTimestamp))
    {
      Difference<String> difference = Difference.create("Timestamp", thisTimestamp.toString(), eventToCompareTimestamp.toString());
      compareResult.addDifference(difference);
    }

    return compareResult;
  }

  @Override
  public String toString()
  {
    return "ExecutionStartEvent{" +
        "executionId='" + executionId + '\'' +
        ", framework='" + framework + '\'' +
        '}';
  }
}
