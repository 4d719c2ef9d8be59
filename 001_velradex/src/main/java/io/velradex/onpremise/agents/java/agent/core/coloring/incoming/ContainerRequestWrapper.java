package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapts a Jersey server ContainerRequest, held only as Object, to IIncomingRequest by calling its
 * getHeaders and getHeaderString methods through reflection. The two Method handles are static and
 * are resolved once, lazily, by ensureMethodsReferencesSet under double-checked locking. Until
 * that lookup succeeds, getHeaders returns an empty map. getHeaderString yields one string for
 * each header name, so a multi-valued header ends up as one map entry.
 */
public class ContainerRequestWrapper implements IIncomingRequest {
  public ContainerRequestWrapper(Object containerRequest) {
    this.containerRequest = containerRequest;
    log = LogFactory.INSTANCE.getLogger("ContainerRequestWrapper");
  }

  @Override
  public String getName() {
    return "ContainerRequestWrapper";
  }

  @Override
  public boolean hasRequest() {
    return containerRequest != null;
  }

  private static final Object locker = new Object(); //We will use lock object for thread safety

  private static final String CONTAINER_REQUEST_CLASS_NAME = "org.glassfish.jersey.server.ContainerRequest";
  /**
   * volatile lets the unsynchronized fast-path read see handles that another thread set inside the
   * lock.
   */
  private static volatile Method getHeadersMethod;
  private static volatile Method getHeaderStringMethod;

  private Object containerRequest;
  private ILogger log;

  @Override
  public Map<String, String> getHeaders() {
    ensureMethodsReferencesSet();

    Map<String, String> httpHeaders = new HashMap<>();

    if (getHeaderStringMethod == null) {
      log.warning("getHeaderStringMethod is null. Returning empty headers.");
      return httpHeaders;
    }

    if (getHeadersMethod == null) {
      log.warning("getHeadersMethod is null. Returning empty headers.");
      return httpHeaders;
    }

    try {
      // Only the keys of this map are used; each value is read again, one name at a time, through
      // getHeaderString. If an exception occurs partway through, the entries already added are
      // still returned.
      Map<String, List<String>> headerNames = (Map<String, List<String>>) getHeadersMethod.invoke(containerRequest);
      for (Map.Entry<String, List<String>> header: headerNames.entrySet()) {
        String headerName = header.getKey();
        String value = (String) getHeaderStringMethod.invoke(containerRequest, headerName);
        httpHeaders.put(headerName, value);
      }

    } catch (Exception e) {
      log.error("Failed retrieving http headers. Error:", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }

    return httpHeaders;
  }

  private void ensureMethodsReferencesSet() {
    // Quick test(without synchronization) to ensure we don't perform expensive synchronization every time.
    if ((getHeadersMethod != null) &&  (getHeaderStringMethod != null)) {
      return;
    }

    // If the class can't be found, both handles stay null, and every later call retries the lookup
    // under the lock.
    synchronized (locker) {
      // We test again, to ensure the methods weren't already set (e.g. by another thread).
      if ((getHeadersMethod != null) &&  (getHeaderStringMethod != null)) {
        return;
      }

      try {
        // A null result from PreMain.getClass is only warned about, leaving both handles unset.
        Class<?> clazz = PreMain.getClass(CONTAINER_REQUEST_CLASS_NAME);
        if (clazz != null) {
          getHeadersMethod = clazz.getMethod("getHeaders");
          getHeaderStringMethod = clazz.getMethod("getHeaderString", String.class);
        } else {
          log.warning("Failed to retrieve class '{}'.", CONTAINER_REQUEST_CLASS_NAME);
        }

      } catch (NoSuchMethodException e) {
        log.error("Failed retrieving method via reflection. Error:", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
      }
    }
  }
}
