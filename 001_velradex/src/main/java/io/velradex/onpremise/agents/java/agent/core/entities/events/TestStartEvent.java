/*
 * Records the start of a named test within an execution. Comparison returns one Type difference on
 * a kind mismatch; otherwise it checks execution id, test name and timestamp, adding a difference
 * for each that differs.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.Difference;

public class TestStartEvent extends TestEvent
{
  /**
   * Builds an event with no counters snapshot, timestamped when called.
   */
  public static TestStartEvent create(String executionId, String testName)
  {
    TestStartEvent event = new TestStartEvent();
    event.setExecutionId(executionId);
    event.setTestName(testName);

    return event;
  }

  public TestStartEvent()
  {
    this(null);
  }

  public TestStartEvent(CountersData countersData)
  {
    super(EventTypes.testStart, countersData);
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

    // Only TestStartEvent passes testStart to the constructor, so the cast succeeds once types
    // match.
    TestStartEvent otherEvent = (TestStartEvent) eventToCompare;

    // This event's execution id and test name must be non-null, since equals is called on them.
    if (!getExecutionId().equals(otherEvent.getExecutionId()))
    {
      Difference<String> difference = Difference.create("ExecutionId", getExecutionId(), otherEvent.getExecutionId());
      compareResult.addDifference(difference);
    }

    if (!getTestName().equals(otherEvent.getTestName()))
    {
      Difference<String> difference = Difference.create("TestName", getTestName(), otherEvent.getTestName());
      compareResult.addDifference(difference);
    }

    // Boxed so equals compares values; a deserialized event keeps its JSON timestamp, so it
    // matches an event from the same millisecond.
    Long thisTimestamp = getTimestamp();
    Long eventToCompareTimestamp = otherEvent.getTimestamp();

    if (!thisTimestamp.equals(eventToCompareTimestamp))
    {
      Difference<String> difference = Difference.create("Timestamp", thisTimestamp.toString(), eventToCompareTimestamp.toString());
      compareResult.addDifference(difference);
    }

    return compareResult;
  }
}
