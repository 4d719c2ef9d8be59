/*
 * Index of excluded tests keyed by class name and queried while tests run. addTest splits each
 * dotted test name at its last dot into class and method, trims JUnit data-driven suffixes, and
 * records the method under a TestClassInfo that also holds the class's framework. Names without a
 * dot go under the NO_CLASS_TEST key. The populated flag lets isExcluded answer false at once
 * until some test has been added.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
public class ExcludedTestsDisctionary {
	private static Logger LOG = LogFactory.getLogger(ExcludedTestsDisctionary.class);
	
	public static final String NO_CLASS_TEST = "no_class_test";
	
	@Getter
	private Map<String, TestClassInfo> classMethodsMap = new HashMap<>();
	
	private boolean populated = false;
	
	
	/**
	 * A test counts as excluded only when its exact class name is a key and its method name is in
	 * that class's set. Names without a dot match only when className equals NO_CLASS_TEST.
	 */
	public boolean isExcluded(String className, String methodName) {
		if (!populated) {
			return false;   // shortcut for best performance
		}
				
		boolean found = false;
		if (classMethodsMap.containsKey(className)) {
			found = classMethodsMap.get(className).getMethods().contains(methodName);
			if (found) {				
				LOG.debug("Test {}.{}, framework {} found in excluded tests", className, methodName, classMethodsMap.get(className).getTestFramework());
			}
		}
		
		return found;
	}
	
	public void addTest(String testName, String framework) {
		// A null framework drops the test before anything is recorded, so populated is left
		// unchanged.
		if(framework == null) {
			LOG.warn("Ignored excluded test '{}': test framework is 'null'", testName);
			return;
		}
		int lastDotIndex = testName.lastIndexOf('.');
		if (lastDotIndex == -1) {
			addTestWithoutClassName(testName, framework);
			populated = true;
			return;
		}
		
		// Example: with framework junit and name com.acme.LoginTest.testOk[2], the class is
		// com.acme.LoginTest and the method is testOk. For other frameworks the method stays
		// testOk[2].
		String className = testName.substring(0, lastDotIndex);
		String methodName = testName.substring(lastDotIndex+1);
    	if (isJUnit(framework)) {
			methodName = DataDrivenTestHelper.normalizeJUnitExcludedMethod(methodName);
		}
		if (!classMethodsMap.containsKey(className)) {
			// The framework of the first test added for a class is kept, and later tests of that
			// class only add methods, whatever framework they name.
			TestClassInfo classInfo = new TestClassInfo(framework);
			classInfo.addMethod(methodName);
			classMethodsMap.put(className, classInfo);
		}				
		else {
			classMethodsMap.get(className).addMethod(methodName);
		}
		
		populated = true;
	}
	
	protected void addTestWithoutClassName(String testName, String framework) {
		if (!classMethodsMap.containsKey(NO_CLASS_TEST)) {
			TestClassInfo classInfo = new TestClassInfo(framework);
			classInfo.addMethod(testName);
			classMethodsMap.put(NO_CLASS_TEST, classInfo);
		}
		else {
			classMethodsMap.get(NO_CLASS_TEST).addMethod(testName);
		}
	}
	
	public void addTests(List<ExcludedTestsFileReader.ExcludedTest> excludedTests) {
		for (ExcludedTestsFileReader.ExcludedTest test : excludedTests) {
			addTest(test.getName(), test.getTestFramework());
		}
	}
	
	public TestFramework getClassFramework(String className) {
		return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getTestFramework() : null;
	}
	
	public Set<String> getClassMethods(String className){
		return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getMethods() : null;
	}
	
	/**
	 * This is a case-insensitive prefix check, so any framework string starting with junit
	 * matches.
	 */
	private boolean isJUnit(String framework) {
    	final String JUNIT = "junit";
		return (framework.toLowerCase().startsWith(JUNIT));
    }
	
	@Getter @Setter
	@EqualsAndHashCode
	public static class TestClassInfo {
		private TestFramework testFramework = TestFramework.Undefined;
		private Set<String> methods = new HashSet<>();

		public TestClassInfo(String testFramework) {
			if(testFramework != null)   {
				// valueOf needs the exact enum constant name and otherwise throws
				// IllegalArgumentException, even when isJUnit accepted a differently cased string.
				this.testFramework = TestFramework.valueOf(testFramework);
			}
		}

		public void addMethod(String method) {
			methods.add(method);
		}
		
		@Override
		public String toString() {
			return String.format("(testFramework=%s, methods=[%s])", testFramework, methods);
		}
	}
}
