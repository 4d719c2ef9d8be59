/*
 * Reads names from a SoapUI test case and sets its disabled flag, all through reflection on a
 * plain Object. Suite and case names are normalized before use. getTestId joins the two through
 * TestIdUtils, so the TIA exclusion check and the event ids work from the same normalized names.
 */
package io.velradex.onpremise.agents.integrations.soapui;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.TestIdUtils;

import java.lang.reflect.Method;

public class WsdlTestCaseWrapper {

	private static final Logger LOG = LogFactory.getLogger(WsdlTestCaseWrapper.class);
	
	private static final String GET_TEST_SUITE = "getTestSuite";
	/**
	 * The suite and the case both expose their name through a method called getName, so these two
	 * constants share a value.
	 */
	private static final String GET_TEST_SUITE_NAME = "getName";
	private static final String GET_TEST_CASE_NAME = "getName";
	private static final String GET_CONFIG = "getConfig";
	private static final String GET_DISABLED = "getDisabled";
	private static final String SET_DISABLED = "setDisabled";
	
	// accessed only through reflection
	private final Object wrappedObject;
	
	public WsdlTestCaseWrapper(Object wrappedObject) {
		this.wrappedObject = wrappedObject;
	}

    /**
     * Returns null only when nothing is wrapped. A reflection failure is logged and rethrown,
     * which leaves the decision to the caller.
     */
    public String getTestId() throws Exception {
    	if (wrappedObject == null) {
    		LOG.warn("wrapped object is null, cannot resolve testId.");
    		return null;
    	}
        try {
        	String testSuiteName = getNormalizedTestSuiteName();
        	String testCaseName = getNormalizedTestCaseName();
            return TestIdUtils.buildTestId(testSuiteName, testCaseName);
        } catch (Exception e) {
            LOG.warn("couldn't extract test name from testCase", e);
            throw e;
        }
    }

    public String getNormalizedTestSuiteName() throws Exception {
        // The suite is reached through the test case first, and only then asked for its name.
        Object testSuite = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TEST_SUITE);
        String originalName = (String) ReflectionUtils.invokeInstanceMethod(testSuite, GET_TEST_SUITE_NAME);
    	return TestIdUtils.normalize(originalName);
	}
    
    public String getNormalizedTestCaseName() throws Exception {
    	String originalName = (String) ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_TEST_CASE_NAME);
    	return TestIdUtils.normalize(originalName);
    }
    
    public void setDisabled() throws Exception {
    	
    	Object config = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_CONFIG);
    	
    	Class<?> configClass = config.getClass();
    	// Boolean.TYPE looks up a setDisabled that takes a primitive boolean, which Boolean.class
    	// would not find.
    	Method setDisabled = configClass.getMethod(SET_DISABLED, Boolean.TYPE);
    	
    	// getTestId is called before invoke, so if it throws, the flag is left unset.
    	LOG.info("Setting 'disabled' to 'true' for test case's '{}' config.", getTestId());
    	setDisabled.invoke(config, true);
    }
    
    public boolean isDisabled() throws Exception {
    	Object config = ReflectionUtils.invokeInstanceMethod(wrappedObject, GET_CONFIG);
        // The result is cast to Boolean and unboxed, so a null value would throw here.
        return (boolean) ReflectionUtils.invokeInstanceMethod(config, GET_DISABLED);
    }
}
