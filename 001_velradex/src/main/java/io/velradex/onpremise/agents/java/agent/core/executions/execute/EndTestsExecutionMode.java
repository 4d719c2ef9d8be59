/*
 * Ends an active test execution on the server by sending an HTTP DELETE. The URL is made of the
 * host, a versioned path chosen by whether a token is present, and query parameters for customer
 * id, app, build, branch and environment. These values come from build session data when a session
 * id is given, with non-empty command-line values overriding them, and from the command line alone
 * otherwise. A 202 reply counts as success, and the command then blocks for 60 seconds.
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
import io.velradex.onpremise.agents.java.agent.core.executions.entities.EndTestsExecutionArguments;

import java.io.IOException;
import java.net.MalformedURLException;

public class EndTestsExecutionMode extends AbstractMode {
	private EndTestsExecutionArguments arguments;

	/**
	 * The v2 path segments, used when no token is set; the v3 form below is used for any non-null
	 * token.
	 */
	private static final String[] TEST_STATE_TRACKER_URL = {"v2", "testExecution"};
	private static final String[] SECURED_TEST_STATE_TRACKER_URL = {"v3", "testExecution"};
	/**
	 * Seconds to block after an accepted request, matching the 60 seconds promised in the message;
	 * multiplied by 1000 for Thread.sleep, giving 60000 ms.
	 */
	private static final int DELETE_WAIT_TIME_IN_SECONDS = 60;

	public EndTestsExecutionMode(EndTestsExecutionArguments arguments, BuildSessionIdProxy buildSessionIdProxy,
								 UserMessageHelper userMessageHelper,
								 ArgumentFileResolver argumentFileResolver,
								 ApacheHttpClient client,
								 ILogger log)

	{
		super(userMessageHelper, log, arguments, arguments.getBaseArguments(), argumentFileResolver, client, buildSessionIdProxy);
		this.arguments = arguments;

	}


	@Override
	public boolean executeMode() throws IOException
	{
		String resolvedUrl = createUrl();
		return deleteExecutions(resolvedUrl);
	}

	@Override
	protected String getCommandName() {
		return "end";
	}

	/**
	 * The request is sent before the 'Sending' line is printed. Status 202 waits and returns true.
	 * Status 404 warns and returns false, and any other status prints the code and returns false.
	 * A false result makes execute add its generic failure message.
	 */
	private boolean deleteExecutions(String resolvedUrl) throws IOException {
		BaseArguments baseArguments = arguments.getBaseArguments();
		HttpResponse httpResponse = client.delete(resolvedUrl, baseArguments.getProxy(), baseArguments.getToken());
		userMessageHelper.println("Sending tests execution end request to " + baseArguments.getServer() + "...");
		int statusCode = httpResponse.getStatusCode();

		if(statusCode == 202)
		{
			userMessageHelper.println("The server has accepted the execution end request. The execution will be terminated within 60 seconds.");
			sleep(DELETE_WAIT_TIME_IN_SECONDS * 1000);
			return true;
		}
		else if (statusCode == 404)
		{
			userMessageHelper.warn("No active execution has been found for the specified arguments.");
		}
		else
		{
			userMessageHelper.printError("Failed to end execution. Request returned with status code: " + statusCode);
		}

		return false;
	}

	private String createUrl() throws MalformedURLException
	{
		// Falls back to the default server if the server argument is still empty.
		String host = resolveServerUrl(arguments.getBaseArguments().getServer());
		EndExecutionFields endExecutionFields = createEndExecutionFields();
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.withHost(host)
				.withPath(getTestStateTrackerUrl())
				.withQueryParam("customerId", endExecutionFields.customerId)
				.withQueryParam("appName", endExecutionFields.appname)
				.withQueryParam("buildName", endExecutionFields.buildName)
				.withQueryParam("branchName", endExecutionFields.branchName)
				.withQueryParam("environment", endExecutionFields.labId);

		return urlBuilder.toString();
	}

	private EndExecutionFields createEndExecutionFields()
	{
		BaseArguments baseArgs = arguments.getBaseArguments();
		CommonArguments commonArgs = arguments.getCommonArguments();
		EndExecutionFields endExecutionFields = new EndExecutionFields();

		// Environment always comes from the lab id, whichever branch fills the other fields.
		endExecutionFields.labId = commonArgs.getLabId();
		BuildSessionData buildSessionData = getBuildSessionData();

		if(buildSessionData != null)
		{
			return createEndExecutionDataWithSessionId(endExecutionFields, buildSessionData, baseArgs, commonArgs);
		}
		else
		{
			return createEndExecutionDataWithoutSessionId(endExecutionFields, baseArgs, commonArgs);
		}

	}

	private EndExecutionFields createEndExecutionDataWithoutSessionId(EndExecutionFields endExecutionFields, BaseArguments baseArgs, CommonArguments commonArgs)
	{
		// Without session data appName is mandatory. The IllegalArgumentException thrown there
		// reaches execute's catch, so no request is sent.
		validateArgumentsWithoutSessionId(baseArgs.getAppName());
		endExecutionFields.customerId = baseArgs.getCustomerId();
		endExecutionFields.appname = baseArgs.getAppName();
		endExecutionFields.buildName = commonArgs.getBuildName();
		endExecutionFields.branchName = commonArgs.getBranchName();
		return endExecutionFields;
	}


	/**
	 * Session values are set first, then each non-empty command-line value replaces its
	 * counterpart. For example, session build 'b1' with buildName argument 'b2' sends
	 * buildName=b2, while an empty buildName argument keeps 'b1'.
	 */
	private EndExecutionFields createEndExecutionDataWithSessionId(EndExecutionFields endExecutionFields, BuildSessionData buildSessionData, BaseArguments baseArgs, CommonArguments commonArgs) {
		endExecutionFields.customerId = buildSessionData.getCustomerId();

		endExecutionFields.appname = buildSessionData.getAppName();
		endExecutionFields.buildName = buildSessionData.getBuildName();
		endExecutionFields.branchName = buildSessionData.getBranchName();

		if(!StringUtils.isNullOrEmpty(baseArgs.getCustomerId()))
		{
			endExecutionFields.customerId = baseArgs.getCustomerId();
		}
		if(!StringUtils.isNullOrEmpty(baseArgs.getAppName()))
		{
			endExecutionFields.appname = baseArgs.getAppName();
		}
		if(!StringUtils.isNullOrEmpty(commonArgs.getBuildName()))
		{
			endExecutionFields.buildName = commonArgs.getBuildName();
		}
		if(!StringUtils.isNullOrEmpty(commonArgs.getBranchName()))
		{
			endExecutionFields.branchName = commonArgs.getBranchName();
		}

		return endExecutionFields;

	}

	private String[] getTestStateTrackerUrl()
	{
		// A null check only, so even an empty token string selects the secured v3 path.
		if (arguments.getBaseArguments().getToken() != null)
			return SECURED_TEST_STATE_TRACKER_URL;
		else
			return TEST_STATE_TRACKER_URL;
	}


	/**
	 * Wraps any failure of Thread.sleep, such as an interruption, in a RuntimeException. execute
	 * then reports the command as failed even though the server had already accepted the request.
	 */
	private void sleep(int timeInMS)
	{
		try
		{
			Thread.sleep(timeInMS);
			return;
		}
		catch (Exception e)
		{
			throw new RuntimeException("Thread failed to sleep.", e);
		}
	}


	/**
	 * Mutable holder for the query values; a field stays null when no source sets it.
	 */
	private class EndExecutionFields
	{
		public String customerId = null;
		public String appname = null;
		public String buildName = null;
		public String branchName = null;
		public String labId = null;
	}

}
