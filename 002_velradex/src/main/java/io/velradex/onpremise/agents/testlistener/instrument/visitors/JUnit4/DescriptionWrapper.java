/*
 * Reads a test description object purely through reflection, holding it as Object with no
 * compile-time tie to the test framework. Each getter asks ReflectionUtils to call the same-named
 * method on the wrapped object, passing a fallback value and a failure message.
 * getFullTestMethodName and resloveClassTestMethodsNames combine these results into "class.method"
 * strings. The nested resolver scans a class's declared methods for annotations whose type name
 * contains "Test".
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit4;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DescriptionWrapper {

	private static Logger LOG = LogFactory.getLogger(DescriptionWrapper.class);

	/**
	 * Stored as Object, and its type is never checked here.
	 */
	private Object description;

	public DescriptionWrapper(Object description) {
		this.description = description;
	}

	public Object getDescription() {
		return description;
	}

	public Class<?> getTestClass() {
		// null is the fallback here, which is why resloveTestClassName must cope with a null
		// class.
		Class<?> result = ReflectionUtils.invokeInstanceMethodSafe(description, "getTestClass", null,
				"Failed to get test class name. Returning 'null'.");

		return result;
	}

	public String getMethodName() {
		String defaultVal = "<Failed to retrieve constructor or method name>";
		String result = ReflectionUtils.invokeInstanceMethodSafe(description, "getMethodName", defaultVal,
				"Failed to get isTestMethod. Returning '" + defaultVal + "'.");
		return result;
	}

	public String getDisplayName() {
		String defaultVal = "<Failed to retrieve display name>";
		String result = ReflectionUtils.invokeInstanceMethodSafe(description, "getDisplayName", defaultVal,
				"Failed to get display name. Returning '" + defaultVal + "'.");
		return result;
	}

	public boolean isSuite() {
		boolean result = ReflectionUtils.invokeInstanceMethodSafe(description, "isSuite", false,
				"Failed to get isSuite. Returning 'false'.");

		return result;
	}

	public List<?> getChildren() {
		// A new empty fallback list is built on each call, so two failed calls never share one
		// list.
		List<?> desc = ReflectionUtils.invokeInstanceMethodSafe(description, "getChildren", new ArrayList<>(),
				"Failed to get children. Returning empty description array.");

		return desc;
	}

	public boolean isTest() {
		boolean result = ReflectionUtils.invokeInstanceMethodSafe(description, "isTest", false,
				"Failed to get isTest. Returning 'false'.");

		return result;
	}


	/**
	 * Example: class com.example.FooTest and method shouldAdd give
	 * "com.example.FooTest.shouldAdd". When no class is available, the display name stands before
	 * the dot instead.
	 */
	public String getFullTestMethodName() {

		Class<?> testClass = getTestClass();
		String className = resloveTestClassName(testClass);
		String methodName = getMethodName();
		return className + "." + methodName;
	}

	/**
	 * Lists every Test-annotated method declared on the described class, not just the method this
	 * description names. Each name is prefixed with the resolved class name. A null class gives an
	 * empty list.
	 */
	public List<String> resloveClassTestMethodsNames() {

		Class<?> testClass = getTestClass();
		String className = resloveTestClassName(testClass);

		List<String> testMethodNames = getTestMethodNames(testClass);

		List<String> fullNames = new ArrayList<>();
		for (String methodName : testMethodNames) {
			fullNames.add(className + "." + methodName);
		}

		return fullNames;
	}

	/**
	 * Falls back from the class's binary name to the display name, then to a fixed marker, so the
	 * result is never null.
	 */
	private String resloveTestClassName(Class<?> testClass) {
		if (testClass != null) return testClass.getName();

		String displayName = getDisplayName();
		if (displayName != null) return displayName;

		// Neither the test class nor the display name is available
		return "<test class and displayName are null>";
	}

	/**
	 * A new resolver per call keeps each class's collected names separate.
	 */
	public static List<String> getTestMethodNames(Class<?> testClass) {
		TestMethodsResolver resolver = new TestMethodsResolver(testClass);
		return resolver.execute();
	}


	/**
	 * Accumulates into its own list, so execute is meant to run once per instance. A second call
	 * would append the same names again.
	 */
	static class TestMethodsResolver {

		Class<?> testClass;

		List<String> testMethodNames = new ArrayList<>();

		TestMethodsResolver(Class<?> testClass) {
			this.testClass = testClass;
		}

		List<String> execute() {
			// The empty list is returned for a null class, so callers get a list rather than null.
			if (testClass == null) return this.testMethodNames;

			// getDeclaredMethods covers only methods declared on this class, not inherited ones,
			// and returns them in no particular order.
			Method[] methods = testClass.getDeclaredMethods();
			for (Method method : methods) {
				inspectTestAnnotation(method);
			}

			LOG.debug("Collected test methods:{}", testMethodNames);

			return this.testMethodNames;
		}

		void inspectTestAnnotation(Method method) {
			try {
				Annotation[] annotations = method.getAnnotations();
				for (Annotation ant : annotations) {
					// This is a substring match on the annotation's fully qualified name, so
					// org.junit.Test matches, as does any other annotation type whose name
					// contains "Test". A method with two such annotations is added twice.
					if (ant.annotationType().getName().contains("Test")) {
						this.testMethodNames.add(method.getName());
					}
				}
			} catch (Throwable err) {
				// Throwable is caught so that a method whose annotations cannot be read is logged
				// and skipped while the scan goes on.
				LOG.error("Failed to analyze test annotation for method '{}'", method.getName(), err);
			}
		}
	}

}
