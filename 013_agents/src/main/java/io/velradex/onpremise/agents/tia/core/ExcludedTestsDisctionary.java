package io.velradex.onpremise.agents.tia.core;

import lombok.Generated;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is not thread-safe for writing
 * Writing operations must be invoked from single thread 
 */
public class ExcludedTestsDisctionary {
    
    private static Logger LOG = LogFactory.getLogger(ExcludedTestsDisctionary.class);

    public static final String NO_CLASS_TEST = "no_class_test";
    
    private final Map<String, TestClassInfo> classMethodsMap = new HashMap<>();

    private boolean populated = false;

    public boolean isExcluded(String className, String methodName) {
        if (!populated) {
            return false;
        } 
        boolean found = false;
        if (classMethodsMap.containsKey(className)) {
            found = classMethodsMap.get(className).methods.contains(methodName);
            if (found) {
                LOG.debug("Test {}.{}, framework {} found in excluded tests", className, methodName, classMethodsMap.get(className).getTestFramework());
            }
        }
        return found;
    }

    public void addTest(String testName, String framework) {
        if (framework == null) {
            LOG.warn("Ignored excluded test '{}': test framework is 'null'", testName);
            return;
        }
        int lastDotIndex = testName.lastIndexOf('.');
        if (lastDotIndex == -1) {
            this.addTestWithoutClassName(testName, framework);
            populated = true;
            return;
        }
        String className = testName.substring(0, lastDotIndex);
        String methodName = testName.substring(lastDotIndex + 1);  

        if (isJUnit(framework)) {
            methodName = DataDrivenTestHelper.normalizeJUnitExcludedMethod(methodName); // special handling for Junit data driven tests
        }
        // a Cucumber scenario id ("<scenario name>:<line>") is not a method name
        if (!TestFramework.Cucumber.name().equals(framework) && !isIdentifier(methodName)) {
            LOG.warn("Ignored excluded test '{}': illegal resolved method name {}", testName, methodName);
            return;
        }
        if (!classMethodsMap.containsKey(className)) {
            TestClassInfo classInfo = new TestClassInfo(framework);
            classInfo.addMethod(methodName);
            classMethodsMap.put(className, classInfo);
        } else {
            classMethodsMap.get(className).addMethod(methodName);
        }
        populated = true;
    }

    protected void addTestWithoutClassName(String testName, String framework) {
        if (!classMethodsMap.containsKey(NO_CLASS_TEST)) {
            TestClassInfo classInfo = new TestClassInfo(framework);
            classInfo.addMethod(testName);
            classMethodsMap.put(NO_CLASS_TEST, classInfo);
        } else {
            classMethodsMap.get(NO_CLASS_TEST).addMethod(testName);
        }
    }

    public void addTests(List<ExcludedTestsFileReader.ExcludedTest> excludedTests) {
        for (ExcludedTestsFileReader.ExcludedTest test : excludedTests) {
            addTest(test.getName(), test.getTestFramework());
        }
    }

    public TestFramework getClassFramework(String className) {
    	return classMethodsMap.containsKey(className)? classMethodsMap.get(className).getTestFramework() : null;
    }
    
    public Set<String> getClassMethods(String className) {
    	return classMethodsMap.containsKey(className)? classMethodsMap.get(className).getMethods() : null;
    }
    
    public boolean isEmpty() {
    	return this.classMethodsMap.isEmpty();
    }

    private boolean isJUnit(String framework) {
        String JUNIT = "junit";
        return framework.toLowerCase().startsWith(JUNIT);
    }

    /** As javax.lang.model's SourceVersion.isIdentifier, which the bootstrap class loader that may hold the agent can't see. */
    private static boolean isIdentifier(String name) {
        return !name.isEmpty() && Character.isJavaIdentifierStart(name.codePointAt(0))
                && name.codePoints().allMatch(Character::isJavaIdentifierPart);
    }

    @Generated
    public ExcludedTestsDisctionary() {
    }

    @ConstructorProperties("populated")
    @Generated
    public ExcludedTestsDisctionary(boolean populated) {
        this.populated = populated;
    }

    @Generated
    public Map<String, TestClassInfo> getClassMethodsMap() {
        return classMethodsMap;
    }


    public static class TestClassInfo {
        private TestFramework testFramework = TestFramework.Undefined;
        private Set<String> methods = new HashSet<>();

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
        	return String.format("(testFramework=%s, methods=[%s])", this.testFramework, this.methods);
        }
        
        // -------------------------------------- getters/setters --------------------------------------
        @Generated
        public TestFramework getTestFramework() {
			return testFramework;
		}

		@Generated
        public Set<String> getMethods() {
			return methods;
		}

        @Generated
		public void setTestFramework(TestFramework testFramework) {
			this.testFramework = testFramework;
		}

        @Generated
		public void setMethods(Set<String> methods) {
			this.methods = methods;
		}

		@Override
		@Generated
		public boolean equals(final Object o) {
			if (o == this) return true;
			if (!(o instanceof TestClassInfo)) return false;
			final TestClassInfo other = (TestClassInfo) o;
			if (!other.canEqual((Object) this)) return false;
			final Object this$testFramework = this.getTestFramework();
			final Object other$testFramework = other.getTestFramework();
			if (this$testFramework == null ? other$testFramework != null : !this$testFramework.equals(other$testFramework)) return false;
			final Object this$methods = this.getMethods();
			final Object other$methods = other.getMethods();
			if (this$methods == null ? other$methods != null : !this$methods.equals(other$methods)) return false;
			return true;
		}

		@Generated
		protected boolean canEqual(final Object other) {
			return other instanceof TestClassInfo;
		}

		@Override
		@Generated
		public int hashCode() {
			final int PRIME = 59;
			int result = 1;
			final Object $testFramework = this.getTestFramework();
			result = result * PRIME + ($testFramework == null ? 43 : $testFramework.hashCode());
			final Object $methods = this.getMethods();
			result = result * PRIME + ($methods == null ? 43 : $methods.hashCode());
			return result;
		}
    }
    
}
