/*
 * Each getter delegates to ReflectionUtils.invokeInstanceMethodSafe with a fallback value and a
 * log message. The name helpers join method names to the test class name, or to the display name
 * when the class is unknown. Test method names for a whole class come from a fresh
 * TestMethodsResolver, which scans only that class's own declared methods for annotations.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps junit's Description object and accesses it through reflection.
 */
public class DescriptionWrapper {

    private static Logger LOG = LogFactory.getLogger(DescriptionWrapper.class);

    /**
     * Held as Object; every reflective getter uses it as the call target, and no type check is
     * made here.
     */
    private Object description;

    public DescriptionWrapper(Object description) {
        this.description = description;
    }


    public Object getDescription() {
        return description;
    }

    public Class<?> getTestClass() {
        return ReflectionUtils.invokeInstanceMethodSafe(
                description,
                "getTestClass",
                null,
                "Failed to get test class name. Returning 'null'.");
    }

    public String getMethodName() {
        String defaultVal = "<Failed to retrieve constructor or method name>";
        return ReflectionUtils.invokeInstanceMethodSafe(
                description, "getMethodName", defaultVal,  "Failed to get isTestMethod. Returning '"+defaultVal+"'.");
    }

    public String getDisplayName() {
        String defaultVal = "<Failed to retrieve display name>";
        return ReflectionUtils.invokeInstanceMethodSafe(
                description, "getDisplayName", defaultVal,  "Failed to get display name. Returning '"+defaultVal+"'.");
    }

    public boolean isSuite() {
        return ReflectionUtils.invokeInstanceMethodSafe(
                description, "isSuite", false,"Failed to get isSuite. Returning 'false'.");
    }

    /**
     * A new empty list is created on each call as the fallback, so callers never share it.
     */
    public List<?> getChildren() {
        return ReflectionUtils.invokeInstanceMethodSafe(
                description, "getChildren", new ArrayList<>(),"Failed to get children. Returning empty description array.");

    }

    public boolean isTest() {
        return ReflectionUtils.invokeInstanceMethodSafe(
                description, "isTest", false,"Failed to get isTest. Returning 'false'.");
    }

    /**
     * Example: test class com.example.MyTest and method testAdd give com.example.MyTest.testAdd;
     * with no test class, the display name takes the class part.
     */
    public String getFullTestMethodName() {
        Class<?> testClass = getTestClass();
        String className = resloveTestClassName(testClass);
        String methodName = getMethodName();

        return className + "." + methodName;

    }

    /**
     * Each annotated method of the class is prefixed with the resolved class name; a null test
     * class yields an empty list.
     */
    public List<String> resloveClassTestMethodsNames() {
        Class<?> testClass = getTestClass();
        String className = resloveTestClassName(testClass);
        List<String> testMethodNames = getTestMethodNames(testClass);
        List<String> fullNames = new ArrayList<>();
        for (String methodName : testMethodNames) {
            fullNames.add(className+"."+methodName);
        }

        return fullNames;

    }

    /**
     * Falls back to the display name, then to a fixed placeholder, so the result is never null.
     */
    private String resloveTestClassName(Class<?> testClass) {
        if (testClass != null) {
            return testClass.getName();
        }

        String displayName = getDisplayName();

        if (displayName != null) {
            return displayName;
        }

        return "<test class and displayName are null>";

    }

    public static List<String> getTestMethodNames(Class<?> testClass) {
        TestMethodsResolver resolver = new TestMethodsResolver(testClass);
        return resolver.execute();
    }

    static class TestMethodsResolver {

        Class<?> testClass;
        /**
         * Fills up during one execute call; each resolver instance is created for a single scan.
         */
        List<String> testMethodNames = new ArrayList<>();

        TestMethodsResolver(Class<?> testClass) {
            this.testClass = testClass;
        }

        List<String> execute() {
            if (testClass == null) {
                return testMethodNames;
            }

            // getDeclaredMethods omits inherited methods and returns them in no particular order,
            // so the order of the list is unspecified.
            Method[] methods = testClass.getDeclaredMethods();
            for (Method method : methods) {
                inspectTestAnnotation(method);
            }

            LOG.debug("Collected test methods:{}", testMethodNames);
            return testMethodNames;
        }

         void inspectTestAnnotation(Method method) {
            try {
                Annotation[] annotations = method.getAnnotations();

                for (Annotation ant : annotations) {
                    // Any annotation whose type name contains Test counts, so a method with two
                    // such annotations is added twice.
                    if (ant.annotationType().getName().contains("Test")) {
                        testMethodNames.add(method.getName());
                    }
                }
            }
            catch (Throwable err) {
                // A failure for one method is logged and the scan moves on to the next method.
                LOG.error("Failed to analyze test annotation for method '{}'", method.getName(), err);
            }
        }
    }



}
