/*
 * Sends one JSON request that opens a test execution on the server, then reports how the server
 * answered. executeMode builds the endpoint URL first, then the request body, then posts it. The
 * body takes its customer, app, build and branch from a build session when one is found, with
 * non-empty command-line values overriding them; otherwise it takes them from the arguments alone.
 * A token selects the v3 endpoint and no token the v2 one.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.commons.services.HttpResponse;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.StartExecutionDataRequest;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.StartTestsExecutionArguments;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class StartTestsExecutionMode extends AbstractMode {
	private StartTestsExecutionArguments arguments;
	/**
	 * Path segments joined onto the resolved server host; the v3 pair is used whenever a token is
	 * set.
	 */
	private final static String[] TEST_STATE_TRACKER_URL = new String[]{"v2", "testExecution"};
	private final static String[] SECURED_TEST_STATE_TRACKER_URL = new String[]{"v3", "testExecution"};

	public StartTestsExecutionMode(StartTestsExecutionArguments arguments, BuildSessionIdProxy buildSessionIdProxy,
								   UserMessageHelper userMessageHelper, ArgumentFileResolver argumentFileResolver,
								   ApacheHttpClient client, ILogger log) {
		super(userMessageHelper, log, arguments, arguments.getBaseArguments(), argumentFileResolver, client, buildSessionIdProxy);
		this.arguments = arguments;
	}

	@Override
	public boolean executeMode() throws IOException {
		// The URL is built first, so a MalformedURLException is thrown before any build-session
		// lookup happens or any request body is made.
		String resolvedUrl = createUrl();
		StartExecutionDataRequest startExecutionData = createTestExecutionData();
		return postNewEnvironment(resolvedUrl, startExecutionData);
	}
	
	@Override
	protected String getCommandName() {
		return "start";
	}

	/**
	 * Only 201 Created counts as success. A 409 Conflict gets a warning about a running execution
	 * with the same parameters, and any other code, for example 200 or 500, is reported as an
	 * error; both of those cases return false.
	 */
	private boolean postNewEnvironment(String resolvedUrl, StartExecutionDataRequest startExecutionData) throws IOException {
		BaseArguments baseArguments = arguments.getBaseArguments();
		HttpResponse httpResponse = client.postObjectAsJson(resolvedUrl, baseArguments.getProxy(), baseArguments.getToken(), startExecutionData);
		// Printed only after the post has returned, so the message appears once the response is
		// already in hand.
		userMessageHelper.println("Sending tests execution start request to " + baseArguments.getServer() + "...");
		int statusCode = httpResponse.getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_CREATED) {
			userMessageHelper.println("Execution created Successfully");
			return true;
		} else if (statusCode == HttpURLConnection.HTTP_CONFLICT) {
			userMessageHelper.warn("Another execution is currently running with the same parameters. Please end it before starting a new one.");
		} else {
			userMessageHelper.printError("Failed to start new execution. Request returned with status code: " + statusCode);
		}
		return false;
	}

	private StartExecutionDataRequest createTestExecutionData() {
		BuildSessionData buildSessionData = getBuildSessionData();
		// The test stage and lab id always come from the arguments, whichever branch is taken
		// below.
		String testStage = arguments.getTestStage();
		BaseArguments baseArgs = arguments.getBaseArguments();
		CommonArguments commonArgs = arguments.getCommonArguments();

		// A non-null session decides the branch; without one, the app name from the arguments
		// first goes through the inherited check.
		if (buildSessionData != null) {
			return createTestExecutionDataWithSessionId(baseArgs, commonArgs, testStage, buildSessionData);
		}
		return createTestExecutionDataWithoutSessionId(baseArgs, commonArgs, testStage);
	}

	/**
	 * Session values are the defaults and each non-empty argument replaces its field. For example,
	 * a session branch main with a branch argument dev sends dev, while an empty branch argument
	 * leaves main.
	 */
	private StartExecutionDataRequest createTestExecutionDataWithSessionId(BaseArguments baseArgs, CommonArguments commonArgs, String testStage, BuildSessionData buildSessionData) {
		StartExecutionDataRequest startExecutionDataRequest = new StartExecutionDataRequest(
				buildSessionData.getCustomerId(),
				buildSessionData.getAppName(),
				buildSessionData.getBuildName(),
				buildSessionData.getBranchName(),
				commonArgs.getLabId(),
				testStage
		);

		if (!StringUtils.isNullOrEmpty(baseArgs.getCustomerId())) {
			startExecutionDataRequest.setCustomerId(baseArgs.getCustomerId());
		}

		if (!StringUtils.isNullOrEmpty(baseArgs.getAppName())) {
			startExecutionDataRequest.setAppName(baseArgs.getAppName());
		}

		if (!StringUtils.isNullOrEmpty(commonArgs.getBuildName())) {
			startExecutionDataRequest.setBuildName(commonArgs.getBuildName());
		}

		if (!StringUtils.isNullOrEmpty(commonArgs.getBranchName())) {
			startExecutionDataRequest.setBranchName(commonArgs.getBranchName());
		}
		return startExecutionDataRequest;
	}

	private StartExecutionDataRequest createTestExecutionDataWithoutSessionId(BaseArguments baseArgs, CommonArguments commonArgs, String testStage) {
		validateArgumentsWithoutSessionId(baseArgs.getAppName());

		return new StartExecutionDataRequest(
				baseArgs.getCustomerId(),
				baseArgs.getAppName(),
				commonArgs.getBuildName(),
				commonArgs.getBranchName(),
				commonArgs.getLabId(),
				testStage
		);
	}

	/**
	 * For example, when a token is set, the result is the resolved host followed by the path
	 * v3/testExecution.
	 */
	private String createUrl() throws MalformedURLException {
		String host = resolveServerUrl(arguments.getBaseArguments().getServer());

		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.withHost(host)
				.withPath(getTestStateTrackerUrl());

		return urlBuilder.toString();
	}

	private String[] getTestStateTrackerUrl() {
		// Only null counts as no token, so an empty-string token still selects the v3 path.
		if (arguments.getBaseArguments().getToken() != null) {
			return SECURED_TEST_STATE_TRACKER_URL;
		}

		return TEST_STATE_TRACKER_URL;
	}
}
