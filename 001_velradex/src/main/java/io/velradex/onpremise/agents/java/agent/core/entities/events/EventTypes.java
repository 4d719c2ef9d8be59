/*
 * Lists event kinds; constant names double as the JSON type text.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

public enum EventTypes
{
  testStart, testEnd, executionIdStarted, executionIdEnded, agentStarted
}
