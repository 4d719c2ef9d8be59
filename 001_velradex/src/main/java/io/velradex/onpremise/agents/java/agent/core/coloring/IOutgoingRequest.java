/*
 * Abstracts an outgoing request so OutgoingColorHandler can skip it or add the color header.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring;

public interface IOutgoingRequest {
  public void setHeader(String headerName, String headerValue);

  String getUrl();

  String getName();

  boolean hasRequest();

  boolean shouldIgnoreRequest();
}
