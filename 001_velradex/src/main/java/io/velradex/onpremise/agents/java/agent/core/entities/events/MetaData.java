/*
 * Wraps one counters snapshot, set at construction and exposed read-only.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.events;

public class MetaData
{
  private CountersData counters;

  public MetaData(CountersData counters)
  {
    this.counters = counters;
  }

  public CountersData getCounters()
  {
    return counters;
  }


}
