package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapts a servlet HttpServletRequest, held only as Object, to IIncomingRequest by calling
 * getHeaderNames and getHeader through reflection. The Method handles are static, looked up once
 * from the javax.servlet interface via PreMain.getClass, and shared by all instances under
 * double-checked locking. While they are null, getHeaders returns an empty map. getHeader gives
 * only the first value of a header name, so only that value is kept.
 */
public class HttpServletRequestWrapper implements IIncomingRequest {

  private static final Object locker = new Object(); //We will use lock object for thread safety

  private static final String HTTP_SERVLET_REQUEST_CLASS_NAME = "javax.servlet.http.HttpServletRequest";
  /**
   * volatile makes a handle written inside the lock visible to readers on the unsynchronized fast
   * path.
   */
  private static volatile Method getHeaderNamesMethod;
  private static volatile Method getHeaderMethod;

  private ILogger log;
  private Object request;

  public HttpServletRequestWrapper(Object request) {
    this.request = request;
    log = LogFactory.INSTANCE.getLogger("HttpServletRequestWrapper");
  }

  @Override
  public Map<String, String> getHeaders() {
    ensureMethodsReferencesSet();

    Map<String, String> httpHeaders = new HashMap<>();

    if (getHeaderMethod == null) {
      log.warning("getHeaderMethod is null. Returning empty headers.");
      return httpHeaders;
    }

    if (getHeaderNamesMethod == null) {
      log.warning("getHeaderNamesMethod is null. Returning empty headers.");
      return httpHeaders;
    }

    try {
      // A name that appears twice in the enumeration just overwrites the same map entry. On an
      // exception, the headers collected so far are still returned.
      Enumeration<String> headerNames = (Enumeration<String>) getHeaderNamesMethod.invoke(request);
      while (headerNames.hasMoreElements()) {
        String headerName = headerNames.nextElement();
        String value = (String)getHeaderMethod.invoke(request, headerName);
        httpHeaders.put(headerName, value);
      }

    } catch (Exception e) {
      log.error("Failed retrieving http headers. Error:", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }

    return httpHeaders;
  }

  @Override
  public String getName() {
    return "HttpServletRequestWrapper";
  }

  @Override
  public boolean hasRequest() {
    return request != null;
  }

  private void ensureMethodsReferencesSet() {
    // Quick test(without synchronization) to ensure we don't perform expensive synchronization every time.
    if ((getHeaderNamesMethod != null) &&  (getHeaderMethod != null)) {
      return;
    }

    synchronized (locker) {
      // We test again, to ensure the methods weren't already set (e.g. by another thread).
      if ((getHeaderNamesMethod != null) &&  (getHeaderMethod != null)) {
        return;
      }

      // Only NoSuchMethodException is caught. If getHeaderNames resolves but getHeader doesn't,
      // the first handle stays set, and the next call retries both lookups because the fast-path
      // test needs both.
      try {
        Class<?> clazz = PreMain.getClass(HTTP_SERVLET_REQUEST_CLASS_NAME);
        if (clazz != null) {
          getHeaderNamesMethod = clazz.getMethod("getHeaderNames");
          getHeaderMethod = clazz.getMethod("getHeader", String.class);
        } else {
          log.warning("Failed to retrieve class '{}'.", HTTP_SERVLET_REQUEST_CLASS_NAME);
        }

      } catch (NoSuchMethodException e) {
        log.error("Failed retrieving method via reflection. Error:", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
      }
    }
  }
}
