package io.velradex.onpremise.agents.java.agent.core.coloring;

import java.util.Map;

public interface IIncomingRequest {
  /**
   * Gets the headers of the incoming request, in which the Velradex color header (e.g. x-sl-testid)
   * is looked up.
   */
  public Map<String, String> getHeaders();

  /**
   * Used only in log messages to identify the wrapper type.
   */
  String getName();

  /**
   * False means there is nothing to read; handlers return before calling getHeaders.
   */
  boolean hasRequest();
}
