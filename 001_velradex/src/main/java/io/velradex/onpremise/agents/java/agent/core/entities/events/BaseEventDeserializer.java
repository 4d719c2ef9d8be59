/*
 * Turns a JSON object back into a concrete event by reading its type field and picking a builder
 * for that type. Each builder copies the named fields from the tree onto a freshly constructed
 * event, including the timestamp, so the creation time set by the event's constructor is replaced
 * by the serialized one. Types with no builder produce null.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonProcessingException;
import io.velradex.dependencies.com.fasterxml.jackson.databind.DeserializationContext;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonDeserializer;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class BaseEventDeserializer extends JsonDeserializer<BaseEvent>
{

  @Override
  public BaseEvent deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
  {
    JsonNode node = jp.getCodec().readTree(jp);

    // The type text must match an EventTypes constant name exactly; for example "testEnd" selects
    // createTestEnd.
    String type = node.get("type").asText();

    if (type.equals(EventTypes.executionIdStarted.toString()))
      return createExecutionIdStarted(node);
    if (type.equals(EventTypes.executionIdEnded.toString()))
      return createExecutionIdEnded(node);
    else if (type.equals(EventTypes.testStart.toString()))
      return createTestStart(node);
    else if (type.equals(EventTypes.testEnd.toString()))
      return createTestEnd(node);

    // Reached for agentStarted and for any unrecognized type text.
    return null;
  }

  private ExecutionStartEvent createExecutionIdStarted(JsonNode node)
  {
    // Every field read here must be present in the node. The no-arg constructor leaves counters
    // null, and the thread id is that of the deserializing thread.
    String executionId = node.get("executionId").asText();
    String framework = node.get("framework").asText();
    long timestamp = node.get("timestamp").asLong();

    ExecutionStartEvent event = new ExecutionStartEvent();
    event.setExecutionId(executionId);
    event.setFramework(framework);
    event.setTimestamp(timestamp);

    return event;
  }

  private ExecutionEndEvent createExecutionIdEnded(JsonNode node)
  {
    String executionId = node.get("executionId").asText();
    long timestamp = node.get("timestamp").asLong();

    ExecutionEndEvent event = new ExecutionEndEvent();
    event.setExecutionId(executionId);
    event.setTimestamp(timestamp);

    return event;
  }

  private TestStartEvent createTestStart(JsonNode node)
  {
    String executionId = node.get("executionId").asText();
    String testName = node.get("testName").asText();
    long timestamp = node.get("timestamp").asLong();

    TestStartEvent event = new TestStartEvent();
    event.setExecutionId(executionId);
    event.setTimestamp(timestamp);
    event.setTestName(testName);

    return event;
  }

  private TestEndEvent createTestEnd(JsonNode node)
  {
    String executionId = node.get("executionId").asText();
    String testName = node.get("testName").asText();
    String result = node.get("result").asText();
    long timestamp = node.get("timestamp").asLong();
    // Both numeric fields are read with asLong, so a value like 1500 arrives as the long 1500.
    long duration = node.get("duration").asLong();

    TestEndEvent event = new TestEndEvent();
    event.setExecutionId(executionId);
    event.setTimestamp(timestamp);
    event.setDuration(duration);
    event.setResult(result);
    event.setTestName(testName);

    return event;
  }


}
