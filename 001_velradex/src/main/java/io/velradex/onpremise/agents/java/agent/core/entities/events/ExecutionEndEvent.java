/*
 * Records that an execution identified by an id has ended. Comparison reports a single type
 * difference when the kinds differ; otherwise it checks execution id and timestamp and collects a
 * difference for each that does not match.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.Difference;

public class ExecutionEndEvent extends BaseEvent
{
  private String executionId;

  /**
   * Builds an event without counters, timestamped at the moment of the call.
   */
  public static ExecutionEndEvent create(String executionId)
  {
    ExecutionEndEvent event = new ExecutionEndEvent();
    event.setExecutionId(executionId);
    return event;
  }

  public ExecutionEndEvent()
  {
    this(null);
  }

  public ExecutionEndEvent(CountersData countersData)
  {
    super(EventTypes.executionIdEnded, countersData);
  }

  public String getExecutionId()
  {
    return executionId;
  }

  public void setExecutionId(String executionId)
  {
    this.executionId = executionId;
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

    // Only ExecutionEndEvent uses this type in its constructor, so the cast succeeds once types
    // match.
    ExecutionEndEvent otherEvent = (ExecutionEndEvent) eventToCompare;

    if (!getExecutionId().equals(otherEvent.getExecutionId()))
    {
      Difference<String> difference = Difference.create("ExecutionId", getExecutionId(), otherEvent.getExecutionId());
      compareResult.addDifference(difference);
    }

    // Boxing to Long makes equals compare values; for example 1700 and 1700 match, while 1700 and
    // 1701 add a Timestamp difference.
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
    return "ExecutionEndEvent{" +
        "executionId='" + executionId + '\'' +
        '}';
  }
}
