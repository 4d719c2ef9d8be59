/*
 * Decides which tests to skip by asking the test management service for recommendations and
 * turning the answer into a TestExclusions value. provideTestExclusions calls pollServer, which
 * either asks once or keeps asking at a fixed interval while the recommendation set is not ready.
 * It then copies the excluded test names into a fresh ExcludedTestsDisctionary only when selection
 * is enabled and the set is ready. The final status comes from the last response, and a missing or
 * failed response gives error status with an empty dictionary.
 */
package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse.BaseTestInfo;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse.RecommendationSetStatus;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TestSelectionStatus;

public class TiaTestExclusionsProvider implements TestExclusionsProvider {

	private static Logger LOG = LogFactory.getLogger(TiaTestExclusionsProvider.class);
	
	private final TestsMngmtServiceHandler testsMngmtServiceHandler;
    private final TIAConfiguration configuration;
	
    public TiaTestExclusionsProvider(TestsMngmtServiceHandler testsMngmtServiceHandler, TIAConfiguration configuration) {
		this.testsMngmtServiceHandler = testsMngmtServiceHandler;
		this.configuration = configuration;
	}

	@Override
	public TestExclusions provideTestExclusions() {
		// A new dictionary is made on each call, and when it is not filled, TestExclusions still
		// carries it empty, so no tests are excluded.
		ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
		GetTestsRecommendationsResult result;

        result = pollServer();
        // A null result occurs when the polling loop never ran, for example with a polling timeout
        // of zero or less.
        if (result != null && result.isStatusCodeOk() && result.getResponseObject() != null) {
            logSendResultsAndRecommendedTestsResultNotification(result.getResponseObject());

        	// Tests are excluded only when the server enabled selection and marked the set ready,
        	// and for every other status the dictionary stays empty.
        	if (result.isTestSelectionEnabled() && RecommendationSetStatus.ready == result.getRecommendationStatus()) {
        		fillTestsDictionary(excludedTests, result);
        	}

            return new TestExclusions(resolveTestSelectionStatus(result), excludedTests);
        }
        return new TestExclusions(TestSelectionStatus.error, excludedTests);
	}


	/**
	 * Each entry goes through addTest, which drops entries with a null framework and, for
	 * frameworks other than Cucumber, entries whose method part is not a Java identifier.
	 */
	protected void fillTestsDictionary(ExcludedTestsDisctionary excludedTests, GetTestsRecommendationsResult result) {
		if (result.getResponseObject() != null) {
            TestsRecommendationsResponse responseData = result.getResponseObject();
			for (BaseTestInfo testInfo : responseData.getExcludedTests())	{
				excludedTests.addTest(testInfo.getName(), testInfo.getTestFramework());
			}
		}
	}

    protected GetTestsRecommendationsResult pollServer() {
        GetExcludedTestsRequest request = new GetExcludedTestsRequest(configuration.getBuildSessionId(), configuration.getTestStage(), configuration.resolveModule());
		// With polling disabled, exactly one request is made, whatever its status.
		if (configuration.getTiaSettings().isPollingDisabled()) {
			return testsMngmtServiceHandler.getExcludedTests(request);
		}

		int pollingTimeout = configuration.getTiaSettings().getPollingTimeoutSec();
		int pollingInterval = configuration.getTiaSettings().getPollingIntervalSec();

		int waitTotal = 0;
		GetTestsRecommendationsResult result = null;
		// Example: a timeout of 60 and an interval of 10 allow at most six requests, with a 10
		// second sleep after each notReady answer; after the sixth sleep waitTotal reaches 60 and
		// the last notReady result is returned.
		while(waitTotal < pollingTimeout && this.statusCanBeReady(result)) {
            result = testsMngmtServiceHandler.getExcludedTests(request);
			// A non-OK response, any status other than notReady, or disabled selection ends
			// polling at once and returns that result unchanged.
			if (!result.isStatusCodeOk() ||
				RecommendationSetStatus.notReady != result.getRecommendationStatus() ||
				!result.isTestSelectionEnabled()) {
				return result;
			}
			LOG.info("Wait {} sec for test recommendations be ready ...", pollingInterval);
			ThreadUtils.sleepSecs(pollingInterval);
			// The total counts only the configured sleep intervals, not the time spent in the
			// requests.
			waitTotal += pollingInterval;
		}
		if (result != null && result.getRecommendationStatus() == RecommendationSetStatus.wontBeReady) {
			LOG.info("Back-end sent status {}, stopped polling after total wait period={} sec", RecommendationSetStatus.wontBeReady, waitTotal);
		} else {
			LOG.info("Wait period expired - total wait period={} sec", waitTotal);
		}

		return result;
	}


	// ------------------------------------- util methods ---------------------------

	private TestSelectionStatus resolveTestSelectionStatus(GetTestsRecommendationsResult result) {
		// result is not null and isStatusCodeOk
		if (!result.isTestSelectionEnabled()) {
			return TestSelectionStatus.disabled;
		}

		// This point is reached only with selection enabled. Ready maps to recommended tests,
		// wontBeReady to a server-side timeout, and any other status, such as notReady left when
		// polling ran out, to a local timeout.
		switch (result.getRecommendationStatus()) {
			case ready:
				return TestSelectionStatus.recommendedTests;
			case wontBeReady:
				return TestSelectionStatus.recommendationsTimeoutOnServer;
			default:
				return TestSelectionStatus.recommendationsTimeout;
			}
	}

	/**
	 * Loop guard: the first pass always runs because result starts as null.
	 */
	private boolean statusCanBeReady(GetTestsRecommendationsResult result) {
		return  result == null ||
			    result.getRecommendationStatus() != RecommendationSetStatus.wontBeReady;
	}

	protected void logSendResultsAndRecommendedTestsResultNotification(TestsRecommendationsResponse data) {

		// The count is null when the response has no exclusion list, so the message is still built
		// in that case.
		String infoMsg = String.format("test recommendations: %ntestSelectionEnabled=%s,%nstatus=%s,%nexcludedTests size=%s(names in debug)",
				data.isTestSelectionEnabled(),
				data.getRecommendationSetStatus(),
                data.getExcludedTests() != null? data.getExcludedTests().size(): null
				);

		// The listing is capped at the configured maximum number of names and is built whatever
		// the log level, because it also goes into the lifecycle notification.
		String debugMsg = String.format("%nexcludedTests:%s",
				LogLevelToStringFormatter.toString(Level.DEBUG, data.getExcludedTests(), configuration.getTiaSettings().getExcludedTestsLogsMax()));

		LOG.info(infoMsg);
		LOG.debug(debugMsg);

		// AgentLifeCycle receives the summary and the name listing together, regardless of which
		// log levels are enabled.
		AgentLifeCycle.notifyInfoMsg(infoMsg + debugMsg);
	}


}
