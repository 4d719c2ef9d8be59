/*
 * Lets agent code read a JUnit 4 Description that it holds only as an Object, calling each
 * accessor by name through ReflectionUtils so that no JUnit type is linked at compile time. Each
 * getter hands ReflectionUtils the wrapped object, the method name, a fallback value and a message
 * quoting that fallback, then casts the result to the type it expects.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

import java.util.ArrayList;

//This class is used to wrap ORG.junit.runner.Description object so it can be used without having org.junit.runner.Description  in classpath
public class DescriptionWrapper {

    /**
     * The wrapped object, set once in the constructor; getDescription hands it back unchanged.
     */
    private Object description;

    public DescriptionWrapper(Object description) {
        this.description = description;
    }

    public Object getDescription() {
       return this.description;
    }

    public Class getTestClass() {
        return (Class) ReflectionUtils.invokeInstanceMethodSafe(this.description, "getTestClass", null,
                "Failed to get test class name. Returning 'null'.");
    }

    public String getMethodName() {
        String defaultVal="<Failed to retrieve constructor or method name>";
        return (String)ReflectionUtils.invokeInstanceMethodSafe(this.description, "getMethodName", defaultVal,
                "Failed to get isTestMethod. Returning '"+defaultVal+"'.");
    }

    public String getDisplayName() {
        String defaultVal="<Failed to retrieve display name>";
        return (String)ReflectionUtils.invokeInstanceMethodSafe(this.description, "getDisplayName", defaultVal,
                "Failed to get display name. Returning '"+defaultVal+"'.");
    }

    public boolean isSuite() {
        // The fallback false is autoboxed to fit the Object parameter, and the Boolean cast
        // unboxes the result.
        return (Boolean)ReflectionUtils.invokeInstanceMethodSafe(this.description, "isSuite", false,
                "Failed to get isSuite. Returning 'false'.");
    }

    public ArrayList getChildren() {
        // A fresh empty list is built as the fallback on every call, even when the reflective call
        // succeeds.
        return (ArrayList)ReflectionUtils.invokeInstanceMethodSafe(this.description, "getChildren", new ArrayList<>(),
                "Failed to get children. Returning empty description array.");
    }

    public boolean isTest() {
        return (Boolean)ReflectionUtils.invokeInstanceMethodSafe(this.description, "isTest", false,
                "Failed to get isTest. Returning 'false'.");
    }
}
