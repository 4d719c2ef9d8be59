/*
 * Reads JUnit 4 test descriptions without linking to their type: each accessor calls the
 * same-named method on the held object by reflection through ReflectionUtils, passing a fallback
 * value and a log message for a failed call. A full name is the class name, a dot, then the method
 * name. The class name falls back to the display name when no test class is available. For a whole
 * class, TestMethodsResolver scans the public methods for test-like annotations, and each name it
 * finds becomes a full name.
 */
package io.velradex.onpremise.agents.integrations.junit4;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DescriptionWrapper {
    private static final Logger LOG = LogFactory.getLogger(DescriptionWrapper.class);
    private Object description;

    public DescriptionWrapper(Object description) {
        this.description = description;
    }

    public Object getDescription() {
        return description;
    }

    public Class<?> getTestClass() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getTestClass", null, "Failed to get test class name. Returning 'null'.");
    }

    public String getMethodName() {
        String defaultVal = "<Failed to retrieve constructor or method name>";
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getMethodName", defaultVal,
                "Failed to get isTestMethod. Returning '" + defaultVal + "'.");
    }

    public String getDisplayName() {
        String defaultVal = "<Failed to retrieve display name>";
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getDisplayName", defaultVal,
                "Failed to get display name. Returning '" + defaultVal + "'.");
    }

    public boolean isSuite() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "isSuite", false, "Failed to get isSuite. Returning 'false'.");
    }

    /**
     * The fallback is a new empty list on each call, so isCucumber in the weaving helper iterates
     * over nothing instead of null.
     */
    public List<?> getChildren() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "getChildren", new ArrayList<>(),
                "Failed to get children. Returning empty description array.");
    }

    public boolean isTest() {
        return ReflectionUtils.invokeInstanceMethodSafe(description, "isTest", false, "Failed to get isTest. Returning 'false'.");
    }

    /**
     * Example: class com.example.FooTest and method shouldAdd give com.example.FooTest.shouldAdd.
     * A null method name shows up as the text null, because string concatenation writes a null
     * reference as null.
     */
    public String getFullTestMethodName() {
        Class<?> testClass = getTestClass();
        String className = resolveTestClassName(testClass);
        String methodName = getMethodName();
        return className + "." + methodName;
    }

    /**
     * Each name is prefixed with the same resolved class name. A null test class yields an empty
     * list, because the resolver returns its empty list at once.
     */
    public List<String> resolveClassTestMethodsNames() {
        Class<?> testClass = getTestClass();
        String className = resolveTestClassName(testClass);
        List<String> testMethodNames = getTestMethodNames(testClass);
        List<String> fullNames = new ArrayList<>();

        for (String methodName : testMethodNames) {
            fullNames.add(className + "." + methodName);
        }

        return fullNames;
    }

    /**
     * Tries Class.getName first, then the display name, then a fixed marker text, so the result is
     * never null.
     */
    private String resolveTestClassName(Class<?> testClass) {
        if (testClass != null) return testClass.getName();

        String displayName = getDisplayName();
        if (displayName != null) return displayName;

        return "<test class and displayName are null>";
    }

    public static List<String> getTestMethodNames(Class<?> testClass) {
        TestMethodsResolver resolver = new TestMethodsResolver(testClass);
        return resolver.execute();
    }

    static class TestMethodsResolver {
        Class<?> testClass = null;
        List<String> testMethodNames = new ArrayList<>();

        TestMethodsResolver(Class<?> testClass) {
            this.testClass = testClass;
        }

        List<String> execute() {
            if (testClass == null) return testMethodNames;

            // getMethods returns only public methods, inherited ones included, in no fixed order,
            // so non-public test methods are not collected.
            Method[] methods = testClass.getMethods();

            for (Method method : methods) {
                inspectTestAnnotation(method);
            }

            LOG.debug("testClass: {} collected test methods:{}", testClass, testMethodNames);

            return testMethodNames;
        }

        void inspectTestAnnotation(Method method) {
            try {
                Annotation[] annotations = method.getAnnotations();

                for (Annotation ant : annotations) {
                    String annotationName = ant.annotationType().getName();
                    // Matching is by substring of the annotation's fully qualified name; for
                    // example, org.junit.Test contains Test and
                    // org.junit.experimental.theories.Theory contains Theory. The return stops at
                    // the first match, so one method adds its name once, though overloads sharing
                    // a name each add it.
                    if (annotationName.contains("Test") ||
                            annotationName.contains("Theory")) {
                        testMethodNames.add(method.getName());
                        return;
                    }
                }
            } catch (Throwable err) {
                LOG.error("Failed to analyze test annotation for method '{}'", method.getName(), err);
            }
        }
    }
}
