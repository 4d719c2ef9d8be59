/*
 * Represents agent startup as an event with no fields of its own; comparison checks only the event
 * type.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.Difference;

public class AgentStartedEvent extends BaseEvent
{
  public AgentStartedEvent()
  {
    // No counters snapshot is attached, so the meta map holds null under the counters key.
    super(EventTypes.agentStarted, null);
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

    return compareResult;
  }
}
