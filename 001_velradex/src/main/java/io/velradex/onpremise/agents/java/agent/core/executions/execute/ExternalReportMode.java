/*
 * Uploads an external test report to the server. The report is a JSON file read into a map.
 * appName, buildName and branchName are then written into that map, taken from build session data
 * with non-empty command-line overrides, or from the command line alone. The map is POSTed as JSON
 * to the v1 externalreport path. The overridden isValidConfiguration runs first in execute, so
 * executeMode can rely on a report path and on either a session id or all three names.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.io.StreamUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.commons.services.HttpResponse;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.ExternalReportArguments;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class ExternalReportMode extends AbstractMode
{
	private ExternalReportArguments arguments;

	/**
	 * Path segments appended to the host for the upload.
	 */
	private static final String[] EXTERNAL_REPORT_URL = { "v1", "externalreport" };

	public ExternalReportMode(ExternalReportArguments arguments, BuildSessionIdProxy buildSessionIdProxy,
							  UserMessageHelper userMessageHelper, ArgumentFileResolver argumentFileResolver,
							  ApacheHttpClient client, ILogger log)
	{
		super(userMessageHelper, log, arguments, arguments.getBaseArguments(), argumentFileResolver, client, buildSessionIdProxy);
		this.arguments = arguments;
	}

	@Override
	public boolean executeMode() throws IOException
	{
		String resolvedUrl = createUrl();
		Map externalReportRequest = createExternalReportRequest();
		return postNewEnvironment(resolvedUrl, externalReportRequest);
	}

	@Override
	protected String getCommandName()
	{
		return "externalReport";
	}

	/**
	 * Only status 200 counts as success. Its message echoes the report's own 'status' key and
	 * prints null if the file lacks that key. Any other status reads the response body into the
	 * error message. The request is sent before the 'Sending' line is printed.
	 */
	private boolean postNewEnvironment(String resolvedUrl, Map externalReportRequest) throws IOException
	{
		BaseArguments baseArguments = arguments.getBaseArguments();
		HttpResponse httpResponse = client.postObjectAsJson(resolvedUrl, baseArguments.getProxy(),
				baseArguments.getToken(), externalReportRequest);

		userMessageHelper.println("Sending external report request to " + baseArguments.getServer() + "...");
		int statusCode = httpResponse.getStatusCode();
		if (statusCode == 200)
		{
			userMessageHelper.println("Report with status '" + externalReportRequest.get("status") + "' submitted successfully.");
			return true;
		}

		String serverErrorMsg = StreamUtils.toString(httpResponse.getResponseStream());
		userMessageHelper.printError("Failed to send external report. Request returned with status code '" + statusCode + "' and message '" + serverErrorMsg + "'");

		return false;
	}

	private Map createExternalReportRequest()
	{
		// The file is read before session data is fetched, so a missing or malformed report fails
		// without any build session lookup.
		Map externalReport = createExternalReportFile();
		BuildSessionData buildSessionData = getBuildSessionData();
		BaseArguments baseArgs = arguments.getBaseArguments();
		CommonArguments commonArgs = arguments.getCommonArguments();
		if(buildSessionData != null)
		{
			return createExternalReportDataWithSessionId(baseArgs, commonArgs, buildSessionData, externalReport);
		}
		else
		{
			return createExternalReportDataWithoutSessionId(baseArgs, commonArgs, externalReport);
		}
	}

	/**
	 * A missing file and a parse failure both throw RuntimeException naming the absolute path;
	 * execute catches and prints them.
	 */
	private Map createExternalReportFile()
	{
		String report = arguments.getReport();
		File reportFile = new File(report);
		if (!reportFile.exists())
			throw new RuntimeException("Failed to find the provided report file '" + reportFile.getAbsolutePath() + "' in the file system.");

		try
		{
			Map externalReportFile = JsonSerializer.deserialize(reportFile, Map.class);
			return externalReportFile;

		}
		catch (Exception e)
		{
			throw new RuntimeException("Failed to read report file at '" + reportFile.getAbsolutePath() + "'", e);
		}
	}

	/**
	 * Overwrites any same-named keys already in the report file, with command-line values winning
	 * when non-empty. For example, session appName 'a1' with appName argument 'a2' sends 'a2'.
	 * Customer id is not added here, unlike in the end command.
	 */
	private Map createExternalReportDataWithSessionId(BaseArguments baseArgs, CommonArguments commonArgs, BuildSessionData buildSessionData, Map externalReport)
	{
		externalReport.put("appName", buildSessionData.getAppName());
		externalReport.put("buildName", buildSessionData.getBuildName());
		externalReport.put("branchName", buildSessionData.getBranchName());

		if(!StringUtils.isNullOrEmpty(baseArgs.getAppName()))
		{
			externalReport.put("appName", baseArgs.getAppName());
		}
		if(!StringUtils.isNullOrEmpty(commonArgs.getBuildName()))
		{
			externalReport.put("buildName", commonArgs.getBuildName());
		}
		if(!StringUtils.isNullOrEmpty(commonArgs.getBranchName()))
		{
			externalReport.put("branchName", commonArgs.getBranchName());
		}

		return externalReport;
	}

	/**
	 * Puts values as given; when no session id was given, isValidConfiguration has already
	 * required all three to be non-empty.
	 */
	private Map createExternalReportDataWithoutSessionId(BaseArguments baseArgs, CommonArguments commonArgs, Map externalReport)
	{
		externalReport.put("appName", baseArgs.getAppName());
		externalReport.put("buildName", commonArgs.getBuildName());
		externalReport.put("branchName", commonArgs.getBranchName());

		return externalReport;
	}

	private String createUrl() throws MalformedURLException
	{
		String host = resolveServerUrl(arguments.getBaseArguments().getServer());
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder
				.withHost(host)
				.withPath(EXTERNAL_REPORT_URL);

		return urlBuilder.toString();
	}

	/**
	 * Runs the base check first. Without a build session id, appName, buildName and branchName
	 * must all be non-empty; for example, 'a', 'b' and an empty branch name fail with the
	 * 'buildsessionid' message. A report path is required in every case.
	 */
	@Override
	public boolean isValidConfiguration()
	{
		if(!super.isValidConfiguration())
		{
			return false;
		}

		boolean noBuildSessionId = StringUtils.isNullOrEmpty(arguments.getCommonArguments().getBuildSessionId());
		boolean noAppName = StringUtils.isNullOrEmpty(arguments.getBaseArguments().getAppName());
		boolean noBuildName = StringUtils.isNullOrEmpty(arguments.getCommonArguments().getBuildName());
		boolean noBranchName = StringUtils.isNullOrEmpty(arguments.getCommonArguments().getBranchName());
		if(noBuildSessionId && (noAppName || noBuildName || noBranchName))
		{
			userMessageHelper.printError("Invalid configuration. Missing 'buildsessionid'.");
			return false;
		}

		if (StringUtils.isNullOrEmpty(arguments.getReport()))
		{
			userMessageHelper.printError("Invalid configuration. Missing 'report'.");
			return false;
		}

		return true;
	}
}
