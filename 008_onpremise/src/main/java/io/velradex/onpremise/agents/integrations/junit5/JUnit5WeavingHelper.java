/*
 * Receives the calls injected into JUnit 5 execution methods and turns them into test start, end
 * and skip events through the inherited integration helper. One shared instance handles all calls.
 * Each entry point first returns when the running JUnit version is not the instrumented one, then
 * wraps the untyped descriptor in JUnit5TestDescriptorWrapper. Start records a start time keyed by
 * the execution name, and finish derives a duration from it, so both must see the same name. Only
 * test descriptors produce start and end events. A class descriptor that failed or was skipped
 * produces skip events for its contained methods. Other containers are only logged. Throwables
 * inside each handler's try block are reported instead of propagating.
 */
package io.velradex.onpremise.agents.integrations.junit5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.JUnitIntegrationHelper;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5.JUnit5TestDescriptorWrapper;
import io.velradex.onpremise.agentevents.events.testevents.TestResult;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;

import java.util.List;

public class JUnit5WeavingHelper extends JUnitIntegrationHelper {

	private static Logger LOG = LogFactory.getLogger(JUnit5WeavingHelper.class);
	
	/**
	 * Created eagerly when the class is initialized; the private constructor leaves getInstance as
	 * the only way the injected bytecode reaches it.
	 */
	private static final JUnit5WeavingHelper INSTANCE = new JUnit5WeavingHelper(); 

	private JUnit5WeavingHelper()
	{
		super(JUnitVersionMonitor.JUnitVersion.JUnit5);
	}
	
	public static JUnit5WeavingHelper getInstance()
	{
		return INSTANCE;
	}
	
	public void executionStarted(Object testDescription)
	{
	   // Don't handle anything if wrong version
	   if (!INSTANCE.isInstrumentedVersion()) {
		  return;
	   }

	   if (testDescription == null) {LOG.warn("executionStarted: testDescription is null."); return;}
	   
	   try {
		   JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);

			String testName = testDescriptorWrapper.getExecutionName();
	 
			// Runs for every started descriptor, containers included, before any inherited event
			// method is used.
			ensureInitialized();
	
			if (testDescriptorWrapper.isTest()) {
				// The start time stored here under testName is what calculateTestDuration reads
				// back in testFinished.
				initTestStartTime(testName);
				handleTestStart(testName, TestFramework.JUnit5);
			}
	   }
	   catch (Throwable e) {
  		  reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionStarted'", e);
	   }
	}
	

	/**
	 * Synchronized on the shared instance, so finish handling from concurrent threads runs one at
	 * a time.
	 */
	public synchronized void  executionFinished(Object testDescription, Object testExecutionResult)
	{
	   // Don't handle anything if wrong version
	   if (!INSTANCE.isInstrumentedVersion()) {
		  return;
	   }

	   if (testDescription == null) {LOG.warn("executionFinished: testDescription is null."); return;}
	   // A finish without a result is dropped, so no end event is emitted for that test.
	   if (testExecutionResult == null) {LOG.warn("executionFinished: testExecutionResult is null."); return;}
	   
	   try {
		   JUnit5TestDescriptorWrapper testDescriptorWrapper = new JUnit5TestDescriptorWrapper(testDescription);
		   JUnit5TestExecutionResultWrapper testExecutionResultWrapper = new JUnit5TestExecutionResultWrapper(testExecutionResult);
			
		   String testName = testDescriptorWrapper.getExecutionName();
		   
		   if (testDescriptorWrapper.isTest())
		   {
			   TestResult testResult = testExecutionResultWrapper.asTestResult();
			   testFinished(testName, testResult, testDescriptorWrapper);
		   } 
		   else if (testDescriptorWrapper.isTestClassDecriptor()) 
		   {
			   // The whole result wrapper is passed because only a failed class leads to events.
			   testClassFinished(testName, testExecutionResultWrapper, testDescriptorWrapper);
		   }
		   else
		   {
			   LOG.info("Ignoring executionFinished of '{}'; test result:'{}'; hashCode:'{}'", 
					   testName,
					   testExecutionResultWrapper.getStatus(),
					   getHashCode(testDescriptorWrapper));
		   }
	   }
	   catch (Throwable e) {
  		  reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionFinished'", e);
	   }
	}
	

	/**
	 * Synchronized like executionFinished, so skip and finish handling on the shared instance do
	 * not interleave.
	 */
	public synchronized void executionSkipped(Object testDescription, Object reason) {
		   // Don't handle anything if wrong version
		   if (!INSTANCE.isInstrumentedVersion()) {
			  return;
		   }

		   if (testDescription == null) {LOG.warn("'executionSkipped': testDescription is null."); return;}
		   
		   try {
			   JUnit5TestDescriptorWrapper descriptionWrapper = new JUnit5TestDescriptorWrapper(testDescription);
			   // A skipped test class reports each contained test method as skipped.
			   if (descriptionWrapper.isTestClassDecriptor()) {
				   reportTestClassFailure(descriptionWrapper);
			   } else {
				   reportTestIgnored(descriptionWrapper);
			   }
		   }
		   catch (Throwable e) {
			  reportException(JUnit5WeavingHelper.class, "Unexpected error in 'executionSkipped'", e);
		   }
	}
	
	

	private void testFinished(String testName, TestResult testResult, JUnit5TestDescriptorWrapper testDescriptorWrapper) {
		ensureInitialized();
		
	   // Uses the start time that executionStarted saved under the same testName.
	   long duration = calculateTestDuration(testName);
	   handleTestEnd(testName, testResult, duration);
	}
	
	
    private void testClassFinished(String testName, JUnit5TestExecutionResultWrapper testExecutionResultWrapper,
			JUnit5TestDescriptorWrapper testDescriptorWrapper) {
		// Test class that failed execution should cause all tests 
		// within the class instrumented to be treated as skipped
    	
    	// In case a class was failed - in all other cases, class is just a test container.
		if (testExecutionResultWrapper.isFailed())
		{
			LOG.info("Test class '{}' failed with result:'{}', hashCode:'{}'", 
					testName,
					testExecutionResultWrapper.getStatus(),
					getHashCode(testDescriptorWrapper));
			
			reportTestClassFailure(testDescriptorWrapper);
		} 
	}

    private void reportTestClassFailure(JUnit5TestDescriptorWrapper testDescriptorWrapper)
    {	
		ensureInitialized();

    	String testClassName = testDescriptorWrapper.getTestClass();
    	
    	// Each contained method name becomes its own skip event, so an empty list emits none.
    	List<String> testMethodNames = testDescriptorWrapper.getContainedTestMethods();
    	
    	LOG.info("Failed execute class '{}'; contained tests will be reported as skipped: {}", testClassName, testMethodNames);
    	for (String testName : testMethodNames) {
    		handleTestSkip(testName, TestFramework.JUnit5);
    	}
   }
    
    private void reportTestIgnored(JUnit5TestDescriptorWrapper descriptionWrapper)
    {	
 	   ensureInitialized();
 	   
 	   String testName = descriptionWrapper.getExecutionName();
 	   
 	   LOG.info("Test '{}' have been skipped; description: '{}'", testName, getHashCode(descriptionWrapper.getTestDescriptor()));
 	   handleTestSkip(testName, TestFramework.JUnit5);
    }
    
    /**
     * Joins the identity hash and, for a non-null object, its own hashCode with '|'. For example,
     * identity 12345 and hashCode 678 give '12345|678'. For null only the identity hash is used,
     * which is 0, giving '0'.
     */
    private String getHashCode(Object o)
    {
		int x = System.identityHashCode(o);
		String hashCode= Integer.toString(x);
		if (o != null) { hashCode = hashCode + "|" + o.hashCode();}
		
		return hashCode;
   }
}
