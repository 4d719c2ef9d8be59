/*
 * Models the start of one test inside an execution, adding the test framework to the type,
 * counters and identifiers kept by TestEvent. compare reports each mismatched field as a
 * Difference in a CompareResult, and toString gives a one-line summary. Lombok builds equality
 * from this field together with the superclass's.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import io.velradex.onpremise.agents.testevents.TestFramework;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.Objects;

/**
 * callSuper = true makes equals and hashCode cover TestEvent's fields as well as testFramework.
 */
@EqualsAndHashCode(callSuper = true)
public class TestStartEvent extends TestEvent {

  @Getter
  @Setter
  private TestFramework testFramework;

  /**
   * Sets only the type, so testFramework stays null until setTestFramework is called.
   */
  public TestStartEvent() {
    super(EventTypes.testStart);
  }

  /**
   * Passes the counters to TestEvent with the type, then sets execution id, test name and
   * framework through the setters.
   */
  public TestStartEvent(CountersData countersData, String executionId, String testName,
                        TestFramework testFramework)
  {
    super(EventTypes.testStart, countersData);
    setExecutionId(executionId);
    setTestName(testName);
    setTestFramework(testFramework);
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

    // We know it's the same so we can cast it.
    TestStartEvent eventToCompareCast = (TestStartEvent)eventToCompare;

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

    // compare timestamp
    Long thisValue  = this.getTimestamp();
    Long otherValue = eventToCompareCast.getTimestamp();
    if(!Objects.equals(thisValue, otherValue)){
      Difference<String> difference = Difference.create("Timestamp", thisValue.toString(), otherValue.toString());
      compareResult.addDifference(difference);
    }

    return compareResult;
  }

  @Override
  public String toString() {
    // The summary shows type, ids and framework; it leaves out counters and timestamp.
    final StringBuilder sb = new StringBuilder("TestStartEvent {");
    sb.append("type='").append(this.getType()).append('\'');
    sb.append(", executionId='").append(this.getExecutionId()).append('\'');
    sb.append(", testName='").append(this.getTestName()).append('\'');
    sb.append(", framework=").append(testFramework);
    sb.append('}');
    return sb.toString();
  }
}
