/*
 * Holds what every event shares: its type, a creation time in epoch milliseconds, the creating
 * thread's id and a meta map seeded with a counters snapshot. Subclasses fix the type and
 * implement comparison, and JSON input goes through BaseEventDeserializer.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

import io.velradex.dependencies.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import io.velradex.onpremise.agents.commons.CompareResult;
import io.velradex.onpremise.agents.commons.IComparable;

import java.util.HashMap;
import java.util.Map;

@JsonDeserialize(using = BaseEventDeserializer.class)
public abstract class BaseEvent implements IComparable<BaseEvent, String>
{

  /**
   * Package-private so subclasses' toString methods can read it directly.
   */
  EventTypes eventType;
  private long timestamp;
  private Map<String, Object> meta;
  private Long threadId;

  public BaseEvent(EventTypes eventType, CountersData countersData)
  {
    this.eventType = eventType;
    // Set from the clock at construction; the deserializer overwrites it with the value read from
    // JSON.
    this.timestamp = System.currentTimeMillis();
    this.threadId = Thread.currentThread().getId();
    this.meta = new HashMap<String, Object>();

    this.meta.put("counters", countersData);
  }

  public EventTypes getType()
  {
    return eventType;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public Map<String, Object> getMeta()
  {
    return meta;
  }

  public void setMeta(Map<String, Object> meta)
  {
    this.meta = meta;
  }

  public abstract CompareResult<String> compare(BaseEvent eventToCompare);

  public Long getThreadId()
  {
    return threadId;
  }
}
