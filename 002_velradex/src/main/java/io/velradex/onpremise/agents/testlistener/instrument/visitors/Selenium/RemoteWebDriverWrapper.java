/*
 * Reaches a driver held as a plain Object through reflective calls to getSessionId and
 * executeScript and through a field named $VelradexState. Each access goes through ReflectionUtils
 * helpers that take a fallback value or flags.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.Selenium;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

public class RemoteWebDriverWrapper {
    
    Object webDriver;
    
    public RemoteWebDriverWrapper(Object webDriver) {
        this.webDriver = webDriver;
    }
    
    public Object getSessionId() {
        // Yields null when the reflective call fails.
        return ReflectionUtils.invokeInstanceMethodSafe(webDriver, "getSessionId", null, "Failed to invoke 'getSessionId'. Returning 'null'.");
    }
    
    
    public Object executeScript(String script) {
        // Passes the script plus an empty argument array; a fresh Object is returned if the call
        // fails.
        return ReflectionUtils.invokeInstanceMethodSafe(webDriver, "executeScript", new Object(), "Failed to invoke 'executeScript'.", script, new Object[0]);
    }

    /**
     * Reads the field named $VelradexState on the driver object itself; get and set must use the
     * same name.
     */
    public String getCurrentColor(){
        // The cast requires the field to hold a String or null.
        return (String) ReflectionUtils.getFieldSafe(webDriver, "$VelradexState", false, false);
    }

    public void setCurrentColor(String color){
        ReflectionUtils.setFieldSafe(webDriver, "$VelradexState", color, false, false);
    }

}
