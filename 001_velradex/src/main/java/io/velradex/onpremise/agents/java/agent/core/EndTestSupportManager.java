/*
 * Polls a test-status service to detect when the current test has ended, then clears the current
 * test identifier held by StateTracker. When enabled, start builds the service URL, prepares the
 * JSON client, registers for test identifier changes and starts a watchdog whose work handler runs
 * one status check. Each identifier change resets the watchdog. When the service reports "ended"
 * as the first test's status, the identifier is cleared only if it has not changed in the
 * meantime.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.JsonClient;
import io.velradex.onpremise.agents.commons.services.JsonRequest;
import io.velradex.onpremise.agents.commons.services.JsonResponse;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.TestExecutionData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.TestStatus;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.TestsStatusesResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class EndTestSupportManager implements ITestColorListener {

	private final ILogger log;
	private final Watchdog checkForTestEndWatchdog;
	private final StateTracker stateTracker;
	
	private boolean enabled;
	
	private JsonClient jsonClient;
	private String serviceUrl;

	private ErrorsManager errorsManager;
	
	private ConfigurationData configuration;
	
	public EndTestSupportManager(Watchdog checkForTestEndWatchdog, StateTracker stateTracker, ConfigurationData configuration, 
			boolean enabled, JsonClient jsonClient, ILogger log, ErrorsManager errorsManager) {
		this.checkForTestEndWatchdog = checkForTestEndWatchdog;
		this.stateTracker = stateTracker;
		this.configuration = configuration;
		this.enabled = enabled;
		this.jsonClient = jsonClient;
		this.log = log;
		this.errorsManager = errorsManager;
	}
	
	public void start() {
		
		// When disabled nothing is registered or started, so no status check ever runs.
		if (!enabled) {
			return;
		}
		
		serviceUrl = getServiceUrl();
		
		jsonClient.setToken(this.configuration.getToken());
		jsonClient.init();
		stateTracker.addTestColorListener(this);
		checkForTestEndWatchdog.addOnDoWorkHandler(checkForTestEnd);
		checkForTestEndWatchdog.start();
	}
	
	private String getServiceUrl() {
		// A token selects the v2 endpoint, otherwise v1. Both end in the customer id and a slash
		// so the execution id can be appended, for example
		// server/v2/test/status/cust/exec1?testName=login.
		if (configuration.getToken() != null) {			
			return configuration.getServer() + "/v2/test/status/" + configuration.getCustomerId() + "/"; 
		} else {
			return configuration.getServer() + "/v1/test/status/" + configuration.getCustomerId() + "/";
		}
	}
	
	private final String TEST_ENDED = "ended";
	
	private Procedure checkForTestEnd = new Procedure() {
		@Override
		public void execute() {
			String testIdentifier = stateTracker.getCurrentTestIdentifier();
			if (testIdentifier == null) {
				return;
			}
			
			// TestStateHelper splits the identifier into an execution id and a test name.
			TestExecutionData testExecutionData = TestStateHelper.splitTestIdToExecutionAndTestName(testIdentifier);
			
			TestsStatusesResponse testsStatusesResponse = sendGetTestStatusRequest(testExecutionData);
			String testStatus = tryParseTestStatus(testsStatusesResponse);
			
			// A failed request, a missing response or an empty test list all give null here and
			// leave the identifier unchanged.
			if (testStatus == null) {				
				return;
			}
			
			if (TEST_ENDED.equals(testStatus)) {
				// Read again because the request takes time; if another test started in the
				// meantime, its identifier must not be cleared.
				if (testIdentifier.equals(stateTracker.getCurrentTestIdentifier())) {					
					stateTracker.setCurrentTestIdentifier(null);
				}
			}
		}
	};
	
	private TestsStatusesResponse sendGetTestStatusRequest(TestExecutionData testExecutionData) {
		log.info("[TO TSS] - sendGetTestStatusRequest. TestName: '{}', ExecutionId: '{}'", 
				testExecutionData.getTestName(), testExecutionData.getExecutionId());
		
		JsonRequest<TestsStatusesResponse> jsonRequest = new JsonRequest<>();
		jsonRequest.setResponseClass(TestsStatusesResponse.class);
		
		// The test name is URL-encoded, so "my test" becomes "my+test".
		String url = serviceUrl + testExecutionData.getExecutionId() + "?testName=" + encodeQueryParam(testExecutionData.getTestName());
		
		try {
			JsonResponse<TestsStatusesResponse> jsonResponse = 
					jsonClient.sendGetRequest(url, jsonRequest);
			TestsStatusesResponse testsStatusesResponse = jsonResponse.getResponseObject();

			log.info("[FROM TSS] - received test status: '{}'.", tryParseTestStatus(testsStatusesResponse));

			return testsStatusesResponse;
			
		} catch (Exception e) {
			// Errors are logged and recorded, and null is returned, so this poll round does
			// nothing.
			log.error("[TO TSS] - Error while trying to send request. Error:", e);
			errorsManager.setLastErrorAsString(e);
		} 
		
		return null;

	}
	
	private static String encodeQueryParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
	
	private String tryParseTestStatus(TestsStatusesResponse testsStatusesResponse) {
		if (testsStatusesResponse == null) {
			return null;
		}
		
		List<TestStatus> tests = testsStatusesResponse.getTests();
		
		// Only the first entry's status is used; any further entries are ignored.
		if (tests != null && tests.size() > 0) {
			return tests.get(0).getStatus();
		}
		return null;
	}

	@Override
	public void testIdentifierChanged(String oldColor, String newColor) {
		
		// Each test identifier change resets the polling watchdog.
		checkForTestEndWatchdog.reset();
	}
}
