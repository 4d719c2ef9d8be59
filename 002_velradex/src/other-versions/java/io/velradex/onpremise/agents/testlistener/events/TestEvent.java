/*
 * Abstract base for test events, adding an execution id and test name to the event type and
 * counters held by BaseEvent, and leaving comparison to each subclass.
 */
package io.velradex.onpremise.agents.testlistener.events;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates accessors, and generated equality also compares the superclass fields.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public abstract class TestEvent extends BaseEvent {

  private String executionId;
  private String testName;

  public TestEvent(){
  }

  public TestEvent(EventTypes eventType, CountersData countersData){
    super(eventType, countersData);
  }

  @Override
  public abstract CompareResult<String> compare(BaseEvent other);

  @Override
  public String toString() {
    // Only the type, executionId and testName are printed.
    return "TestEvent{" +
           "type='" + getType() + '\'' +
           ", executionId='" + executionId + '\'' +
           ", testName='" + testName + '\'' +
           '}';
  }
}
