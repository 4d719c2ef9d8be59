/*
 * Wraps an untyped driver object and reaches its session id, script execution and a per-instance
 * color field by reflection, so no driver class is needed at compile time.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.Selenium;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class RemoteWebDriverWrapper {
  Object webDriver;

  public RemoteWebDriverWrapper(Object webDriver) {
    this.webDriver = webDriver;
  }

  public Object getSessionId() {
    // null is the fallback value, which matches the failure message.
    return ReflectionUtils.invokeInstanceMethodSafe(webDriver, "getSessionId", null, "Failed to invoke 'getSessionId'. Returning 'null'.");
  }

  public Object executeScript(String script){
    // The script is sent with an empty argument array, and a new Object is the fallback value.
    return ReflectionUtils.invokeInstanceMethodSafe(webDriver, "executeScript", new Object(), "Failed to invoke 'executeScript'.", script, new Object[]{});
  }

  public String getCurrentColor(){
    // Reads a per-driver field named $VelradexState that holds the current color.
    return (String) ReflectionUtils.getFieldSafe(webDriver, "$VelradexState", false, false);
  }

  public void setCurrentColor(String color){
    // Writes the same field that getCurrentColor reads.
    ReflectionUtils.setFieldSafe(webDriver, "$VelradexState", color, false, false);
  }

}
