/*
 * Builds, per instance, a table mapping dotted class names to the matcher that instruments them.
 * Each framework's entries are added only if its feature flag is on. get returns null for classes
 * of disabled or unregistered frameworks, which callers treat as nothing to weave.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.onpremise.agents.java.agent.core.entities.FeaturesData;

import java.util.HashMap;

public class TestingFrameworksClasses {
	
	private HashMap<String, AbstractMatcher> testingFrameworksClasses = new HashMap<String, AbstractMatcher>();
	
	public TestingFrameworksClasses(FeaturesData features) 
	{
	    // Keys never overlap between frameworks, so call order does not change the result. Each
	    // key gets a fresh matcher instance.
	    putSurefireClasses(testingFrameworksClasses, features);
	    putJunit3Classes(testingFrameworksClasses, features);
	    putJunit4Classes(testingFrameworksClasses, features);
	    putTestNGClasses(testingFrameworksClasses, features);
	    putJMeterClasses(testingFrameworksClasses, features);
	    putSeleniumClasses(testingFrameworksClasses, features);

	}	
	
	private void putSurefireClasses(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		// Each put method returns early when its flag is off, so the key is absent rather than
		// mapped to null.
		if (!features.isShutdownOnSurefireExit()) {
			return;
		}

	    testingFrameworksClasses.put("org.apache.maven.surefire.booter.ForkedBooter",  new SurefireMatcher());
	}
	
	private void putJunit3Classes(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		if (!features.isAddJunit3Listener()) {
			return;
		}

	    testingFrameworksClasses.put("junit.framework.TestResult",  new JUnit3Matcher());
	}

	private void putJunit4Classes(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		if (!features.isAddJunit4Listener()) {
			return;
		}

	    testingFrameworksClasses.put("org.junit.runner.notification.RunNotifier",  new JUnit4Matcher());
	}

	private void putTestNGClasses(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		if (!features.isAddTestNGListener()) {
			return;
		}

	    testingFrameworksClasses.put("org.testng.internal.Invoker",  new TestNGMatcher());
	}	

	private void putSeleniumClasses(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		if (!features.isEnableSeleniumColoring()) {
			return;
		}
		
		testingFrameworksClasses.put("org.openqa.selenium.remote.RemoteWebDriver",  new SeleniumMatcher());
	}	
	
	private void putJMeterClasses(HashMap<String, AbstractMatcher> testingFrameworksClasses, FeaturesData features) {
		if (!features.isAddJMeterListener()) {
			return;
		}

	    // Three JMeter classes share the matcher type, but each key gets its own JMeterMatcher
	    // instance.
	    testingFrameworksClasses.put("org.apache.jmeter.threads.JMeterThread",  new JMeterMatcher());
	    
	    testingFrameworksClasses.put("org.apache.jmeter.engine.StandardJMeterEngine",  new JMeterMatcher());
	    
	    testingFrameworksClasses.put("org.apache.jmeter.testelement.TestPlan",  new JMeterMatcher());
	}		

	
	/**
	 * @param className in regular format (dots not slashes)
	 */
	public AbstractMatcher get(String className) 
	{
		// Exact, case-sensitive lookup, so a slash-separated name such as
		// org/testng/internal/Invoker finds nothing.
		AbstractMatcher methodMatcher = testingFrameworksClasses.get(className);
		
		return methodMatcher;
	}
	

}
