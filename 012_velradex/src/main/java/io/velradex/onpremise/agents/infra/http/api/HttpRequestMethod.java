package io.velradex.onpremise.agents.infra.http.api;

public enum HttpRequestMethod{
  /**
   * Only these three verbs are modelled; adding one means handling it wherever this enum is
   * switched on.
   */
  GET, POST, HEAD;
}
