/*
 * Models the end of one test inside an execution: a result string, a duration and a list of
 * TestName entries, on top of the type, counters and identifiers kept by TestEvent. compare checks
 * another event field by field and gathers one Difference per mismatch into a CompareResult.
 * toString gives a one-line summary, and Lombok builds equals and hashCode from these fields
 * together with the superclass's.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agents.testevents.TestName;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Objects;

/**
 * callSuper = true makes equality and hash code cover TestEvent's state as well as result,
 * duration and dependencyOf.
 */
@EqualsAndHashCode(callSuper = true)
public class TestEndEvent extends TestEvent {

  @Getter
  @Setter
  private String result;

  @Getter
  @Setter
  private long duration;

  @Getter
  @Setter
  private List<TestName> dependencyOf;


  /**
   * Sets only the event type, so result and dependencyOf stay null and duration stays 0 until the
   * setters run.
   */
  public TestEndEvent() {
    super(EventTypes.testEnd);
  }

  /**
   * Passes the counters to TestEvent together with the type, then fills every identifying and
   * outcome field through the setters.
   */
  public TestEndEvent(CountersData countersData, String executionId, String testName,
                      String result, long duration, List<TestName> dependencyOf)
  {
    super(EventTypes.testEnd, countersData);
    setExecutionId(executionId);
    setTestName(testName);
    setResult(result);
    setDuration(duration);
    setDependencyOf(dependencyOf);
  }

  @Override
  public CompareResult<String> compare(BaseEvent eventToCompare) {
    CompareResult<String> compareResult = new CompareResult<>();

    // Checking if event type is valid. If type is different so they are not the same, returning result.
    if(this.getType() != eventToCompare.getType()){
      Difference<String> difference = Difference.create("Type", this.getType().toString(), eventToCompare.getType().toString());
      compareResult.addDifference(difference);
      return compareResult;
    }

    // We know its the same so we can cast it.
    TestEndEvent eventToCompareCast = (TestEndEvent)eventToCompare;

    // Check the execution ids
    if(!this.getExecutionId().equals(eventToCompareCast.getExecutionId())){
      Difference<String> difference = Difference.create("ExecutionId", this.getExecutionId(), eventToCompareCast.getExecutionId());
      compareResult.addDifference(difference);
    }

    // Check the tests test names.
    if(!this.getTestName().equals(eventToCompareCast.getTestName())){
      Difference<String> difference = Difference.create("TestName", this.getTestName(), eventToCompareCast.getTestName());
      compareResult.addDifference(difference);
    }

    // compare result
    if(!this.getResult().equals(eventToCompareCast.getResult())){
      Difference<String> difference = Difference.create("Result", this.getResult(), eventToCompareCast.getResult());
      compareResult.addDifference(difference);
    }

    // compare duration
    Long thisValue  = this.getDuration();
    Long otherValue = eventToCompareCast.getDuration();
    if(!Objects.equals(thisValue, otherValue)){
      Difference<String> difference = Difference.create("Duration", thisValue.toString(), otherValue.toString());
      compareResult.addDifference(difference);
    }

    // compare timestamp
    thisValue  = this.getTimestamp();
    otherValue = eventToCompareCast.getTimestamp();
    if(!Objects.equals(thisValue, otherValue)){
      Difference<String> difference = Difference.create("Timestamp", thisValue.toString(), otherValue.toString());
      compareResult.addDifference(difference);
    }

    return compareResult;
  }

  @Override
  public String toString() {
    // The summary shows type, ids, result and duration; it leaves out counters, timestamp and
    // dependencyOf.
    final StringBuilder sb = new StringBuilder("TestEndEvent {");
    sb.append("type='").append(this.getType()).append('\'');
    sb.append(", executionId='").append(this.getExecutionId()).append('\'');
    sb.append(", testName='").append(this.getTestName()).append('\'');
    sb.append(", result='").append(result).append('\'');
    sb.append(", duration=").append(duration);
    sb.append('}');
    return sb.toString();
  }
}
