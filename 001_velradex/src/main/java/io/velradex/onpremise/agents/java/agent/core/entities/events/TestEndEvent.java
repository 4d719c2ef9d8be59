/*
 * Records the end of a named test within an execution, with a result string and a duration. The
 * factory methods fill these fields on a fresh event, and comparison returns early on a type
 * mismatch, otherwise checking execution id, test name, result, duration and timestamp in that
 * order and adding a difference for each mismatch.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.Difference;

public class TestEndEvent extends TestEvent
{
  private String result;
  private long duration;

  /**
   * Maps the flag to the result text, true to "passed" and false to "failed", then delegates to
   * the string overload.
   */
  public static TestEndEvent create(String executionId, String testName, boolean hasPassed, long duration)
  {
    String result = hasPassed ? "passed" : "failed";
    return create(executionId, testName, result, duration);
  }

  /**
   * Result is stored as given, so values other than passed or failed are kept unchanged; the
   * timestamp comes from construction, not from these arguments.
   */
  public static TestEndEvent create(String executionId, String testName, String result, long duration)
  {
    TestEndEvent event = new TestEndEvent();
    event.setExecutionId(executionId);
    event.setTestName(testName);
    event.setDuration(duration);
    event.setResult(result);
    return event;
  }

  public TestEndEvent()
  {
    this(null);
  }

  public TestEndEvent(CountersData countersData)
  {
    super(EventTypes.testEnd, countersData);
  }

  public long getDuration()
  {
    return duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  public String getResult()
  {
    return result;
  }

  public void setResult(String result)
  {
    this.result = result;
  }

  @Override
  public CompareResult<String> compare(BaseEvent eventToCompare) {
    CompareResult<String> compareResult = new CompareResult<String>();

    if (getType() != eventToCompare.getType())
    {
      Difference<String> difference = Difference.create("Type", getType().toString(), eventToCompare.getType().toString());
      compareResult.addDifference(difference);
      return compareResult;
    }
    // Only TestEndEvent passes testEnd to the constructor, so the cast succeeds once types match.
    TestEndEvent otherEvent = (TestEndEvent)eventToCompare;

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

    // Result strings are compared case-sensitively, so "Passed" and "passed" count as different.
    if (!getResult().equals(otherEvent.getResult()))
    {
      Difference<String> difference = Difference.create("Result", getResult(), otherEvent.getResult());
      compareResult.addDifference(difference);
    }

    // Boxed so equals compares values; for example 250 against 300 yields a Duration difference
    // reading 250 and 300.
    Long thisDuration = getDuration();
    Long eventToCompareDuration = otherEvent.getDuration();
    if (!thisDuration.equals(eventToCompareDuration))
    {
      Difference<String> difference = Difference.create("Duration", thisDuration.toString(), eventToCompareDuration.toString());
      compareResult.addDifference(difference);
    }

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
    // Includes the type from the base field along with the inherited id and name accessors.
    return "TestEndEvent{" +
        "type='" + eventType + '\'' +
        ", executionId='" + getExecutionId() + '\'' +
        ", testName='" + getTestName() + '\'' +
        "result='" + result + '\'' +
        ", duration=" + duration +
        '}';
  }


}
