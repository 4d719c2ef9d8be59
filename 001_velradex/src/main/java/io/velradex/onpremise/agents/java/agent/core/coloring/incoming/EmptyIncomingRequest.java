package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Null-object IIncomingRequest shared through INSTANCE. It reports no request and returns a new,
 * empty header map on each call, so the incoming handler ignores it.
 */
public class EmptyIncomingRequest implements IIncomingRequest {
  public static EmptyIncomingRequest INSTANCE = new EmptyIncomingRequest();

  private EmptyIncomingRequest() {
  }

  @Override
  public Map<String, String> getHeaders() {
    return new HashMap<>();
  }

  @Override
  public String getName() {
    return "EmptyIncomingRequest";
  }

  @Override
  public boolean hasRequest() {
    return false;
  }
}
