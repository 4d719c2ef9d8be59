package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.instrumentation.TestFramework;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tests disctionary (class to set of methods from this class) based on multiframework excluded
 * tests
 */
@AllArgsConstructor
@NoArgsConstructor
public class ExcludedTestsDisctionary {
    /**
     * Maps each test class name to its framework and the set of excluded method names.
     */
    private static Logger LOG = LogFactory.getLogger(ExcludedTestsDisctionary.class);

    @Getter
    private Map<String, TestClassInfo> classMethodsMap = new HashMap<>();
    /**
     * Stays false until one test is added, and isExcluded answers false while it is false.
     */
    private boolean populated = false;

    @Data
    public static class TestClassInfo {
        private TestFramework testFramework = TestFramework.Undefined;
        private Set<String> methods = new HashSet<String>();

        /**
         * A null framework leaves Undefined; any other name must match a TestFramework constant
         * exactly, or valueOf throws IllegalArgumentException.
         */
        public TestClassInfo(String testFramework) {
            if (testFramework != null) {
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

    };

    /**
     * Returns false for unknown classes or methods, and always false before any test was added.
     */
    public boolean isExcluded(String className, String methodName) {
        if (!populated) {
            return false;
        }
        boolean found = false;
        if (classMethodsMap.containsKey(className)) {
            found = classMethodsMap.get(className).getMethods().contains(methodName);
            if (found) {
                LOG.debug("Test {}.{}, framework {} found in excluded tests", className, methodName,
                        classMethodsMap.get(className).getTestFramework());
            }
        }
        return found;
    }

    /**
     * Add test to disctionary
     * 
     * @param testName - fully qualified test name
     * @param framework - test framework
     */
    public void addTest(String testName, String framework) {
        // Splits at the last dot, so "a.b.C.m" gives class "a.b.C" and method "m". With no dot,
        // lastIndexOf returns -1 and substring throws.
        int lastDotIndex = testName.lastIndexOf('.');
        String className = testName.substring(0, lastDotIndex);
        String methodName = testName.substring(lastDotIndex + 1);
        // The framework of the first test seen for a class is kept; later tests of that class add
        // only their method.
        if (!classMethodsMap.containsKey(className)) {
            TestClassInfo classInfo = new TestClassInfo(framework);
            classInfo.addMethod(methodName);
            classMethodsMap.put(className, classInfo);
        } else {
            classMethodsMap.get(className).addMethod(methodName);
        }

        populated = true;
    }
    
    /**
     * Add tests from list to disctionary
     * 
     * @param excludedTests - list of tests
     */
    public void addTests(List<ExcludedTestsFileReader.ExcludedTest> excludedTests) {
        for (ExcludedTestsFileReader.ExcludedTest test : excludedTests) {
            addTest(test.getName(), test.getTestFramework());
        }
    }
    
    /**
     * Get test framework for class if exists in excluded tests
     * 
     * @param className - name of test class
     * @return test framework for class, if exists in excluded tests
     *         null otherwise
     */
    public TestFramework getClassFramework(String className) {
        // Returns null for a class with no excluded tests.
        return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getTestFramework() : null;
    }

    /**
     * Get class methods in excluded tests
     * 
     * @param className - name of test class
     * @return set of methods from class in excluded tests, null if not exists
     */
    public Set<String> getClassMethods(String className) {
        // Returns the live set held by the dictionary, or null for an unknown class.
        return classMethodsMap.containsKey(className) ? classMethodsMap.get(className).getMethods() : null;
    }

}
