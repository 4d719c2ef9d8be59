/*
 * Uploads report files to the server's external data endpoint, sending one multipart request per
 * file, each carrying a JSON agentData part beside the file. executeMode first resolves the URL,
 * then gathers the reportFiles paths followed by the files found in the reportFilesFolders
 * directories. It sends them in that order and stops at the first failed upload. The agent data
 * takes build details from a build session when one is found and from the arguments otherwise, and
 * its hasMoreRequests flag tells the server whether more uploads follow.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.commons.services.HttpResponse;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.AgentData;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.UploadReportsArguments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UploadReportsMode extends AbstractMode {
	private UploadReportsArguments arguments;
	/**
	 * Segment pairs for the endpoint path; the v3 pair is chosen when a token is set.
	 */
	private static String[] EXTERNAL_DATA_URL = {"v2", "externaldata"};
	private final static String[] SECURED_EXTERNAL_DATA_URL = new String[]{"v3", "externaldata"};

	public UploadReportsMode(UploadReportsArguments arguments, BuildSessionIdProxy buildSessionIdProxy,
							 UserMessageHelper userMessageHelper, ArgumentFileResolver argumentFileResolver,
							 ApacheHttpClient client, ILogger log) {
		super(userMessageHelper, log, arguments, arguments.getBaseArguments(), argumentFileResolver, client, buildSessionIdProxy);
		this.arguments = arguments;
	}

	@Override
	public boolean executeMode() throws IOException {
		String urlToExternalData = createUrlToExternalData();
		List<String> reportFiles = getAllReportFiles(arguments);
		// An empty list ends the run as a failure before any request is sent.
		if (reportFiles.size() == 0) {
			userMessageHelper.warn("No report files were found");
			return false;
		}
		// Every file but the last is sent with hasMoreRequests true, and the first failure stops
		// the run. With three files, files 0 and 1 are sent here and file 2 is sent below; with
		// one file this loop does not run at all.
		for (int i = 0; i < reportFiles.size() - 1; i++) {
			String reportFile = reportFiles.get(i);
			if (!uploadReport(reportFile, urlToExternalData, true)) {
				return false;
			}
		}
		// Anything other than false, including null (the option not given), counts as true.
		boolean isHasMoreRequests = !Boolean.FALSE.equals(arguments.getHasMoreRequests());

		// Only the last upload carries the flag from the arguments, so passing false marks that
		// final request as the end.
		String lastReportFile = reportFiles.get(reportFiles.size() - 1);
		return uploadReport(lastReportFile, urlToExternalData, isHasMoreRequests);
	}

	@Override
	protected String getCommandName() {
		return "uploadReports";
	}

	/**
	 * Each call builds a fresh agentData JSON stream, adds it and the report file as parts on the
	 * shared client, and then posts with the proxy and token from the base arguments. Only 200 OK
	 * counts as success.
	 */
	private boolean uploadReport(String reportFile, String urlToExternalData, boolean hasMoreRequests) throws IOException {
		InputStream agentData = createAgentDataInputStream(arguments, hasMoreRequests);
		BaseArguments baseArguments = arguments.getBaseArguments();
		client.addInputStreamToMultipartEntity(agentData, "agentData.json");
		client.addFileToMultipartEntity(reportFile);

		userMessageHelper.println("Uploading report file " + reportFile + " to " + urlToExternalData + "...");
		HttpResponse httpResponse = client.postMultipart(urlToExternalData, baseArguments.getProxy(), baseArguments.getToken());
		int statusCode = httpResponse.getStatusCode();
		if (statusCode == HttpURLConnection.HTTP_OK) {
			userMessageHelper.println("Uploaded successfully");
			return true;
		}
		userMessageHelper.printError("Upload failed. Request returned with status code: " + statusCode);
		return false;
	}

	/**
	 * getBuildSessionData is called once for every uploaded file; the passed flag is what sets the
	 * last file's JSON apart from the others.
	 */
	private InputStream createAgentDataInputStream(UploadReportsArguments arguments, boolean hasMoreRequests) throws IOException {
		BuildSessionData buildSessionData = getBuildSessionData();
		BaseArguments baseArgs = arguments.getBaseArguments();
		CommonArguments commonArgs = arguments.getCommonArguments();
		AgentData agentData;

		if (buildSessionData != null) {
			agentData = createAgentDataWithSessionId(arguments, baseArgs, commonArgs, hasMoreRequests, buildSessionData);
		} else {
			agentData = createAgentDataWithoutSessionId(arguments, baseArgs, commonArgs, hasMoreRequests);
		}
		String json = JsonSerializer.serialize(agentData);
		// getBytes uses the platform default charset, so non-ASCII values are encoded according to
		// the JVM's default encoding.
		return new ByteArrayInputStream(json.getBytes());
	}

	/**
	 * Runs the inherited app-name check, then fills every field from the arguments.
	 */
	private AgentData createAgentDataWithoutSessionId(UploadReportsArguments arguments, BaseArguments baseArgs, CommonArguments commonArgs, boolean hasMoreRequests) {
		validateArgumentsWithoutSessionId(baseArgs.getAppName());
		return new AgentData(baseArgs.getCustomerId(), baseArgs.getAppName(), commonArgs.getBuildName(), commonArgs.getBranchName(), commonArgs.getLabId(), arguments.getSource(), arguments.getType(), hasMoreRequests);
	}

	/**
	 * Session values are defaults that each non-empty argument overrides. For example, a session
	 * app name A with an empty appname argument keeps A. Lab id, source and type always come from
	 * the arguments.
	 */
	private AgentData createAgentDataWithSessionId(UploadReportsArguments arguments, BaseArguments baseArgs, CommonArguments commonArgs, boolean hasMoreRequests, BuildSessionData buildSessionData) {
		AgentData agentData = new AgentData(buildSessionData.getCustomerId(), buildSessionData.getAppName(), buildSessionData.getBuildName(), buildSessionData.getBranchName(), commonArgs.getLabId(), arguments.getSource(), arguments.getType(), hasMoreRequests);
		if (!StringUtils.isNullOrEmpty(baseArgs.getCustomerId())) {
			agentData.setCustomerId(baseArgs.getCustomerId());
		}
		if (!StringUtils.isNullOrEmpty(baseArgs.getAppName())) {
			agentData.setAppName(baseArgs.getAppName());
		}
		if (!StringUtils.isNullOrEmpty(commonArgs.getBuildName())) {
			agentData.setBuildName(commonArgs.getBuildName());
		}
		if (!StringUtils.isNullOrEmpty(commonArgs.getBranchName())) {
			agentData.setBranchName(commonArgs.getBranchName());
		}
		return agentData;
	}

	/**
	 * Files named directly come first, then the files found inside the folders; this sets the
	 * upload order, and so which file is last and carries the final flag.
	 */
	private List<String> getAllReportFiles(UploadReportsArguments arguments) {
		List<String> actualFiles = new ArrayList<>();
		List<String> providedReportsFolders = getAllReportFilesByReportFilesArg(arguments);
		List<String> providedReportFiles = getAllReportFilesByReportsFolderArg(arguments);
		actualFiles.addAll(providedReportsFolders);
		actualFiles.addAll(providedReportFiles);
		return actualFiles;
	}

	private List<String> getAllReportFilesByReportFilesArg(UploadReportsArguments arguments) {
		String[] reportFiles = arguments.getReportFiles();
		if (reportFiles == null || reportFiles.length < 1) {
			return new ArrayList<>();
		}

		// Copied into a LinkedList because the fixed-size Arrays.asList view rejects removals.
		// Paths the helper returns are warned about, and this list is what gets returned.
		List<String> providedReportFiles = new LinkedList<>(Arrays.asList(reportFiles));
		List<String> nonexistentFiles = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportFiles, true);
		warnForNonexistentFiles(nonexistentFiles);
		return providedReportFiles;
	}

	private List<String> getAllReportFilesByReportsFolderArg(UploadReportsArguments arguments) {
		String[] reportFilesFolders = arguments.getReportFilesFolders();
		if (reportFilesFolders == null || reportFilesFolders.length < 1) {
			return new ArrayList<>();
		}
		List<String> providedReportsFolders  = new LinkedList<>(Arrays.asList(reportFilesFolders));
		List<String> nonexistentFiles = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportsFolders, true);
		warnForNonexistentFiles(nonexistentFiles);

		return getAllFilesInFolders(providedReportsFolders);
	}

	/**
	 * Adds the names the helper returns for each folder's direct entries; listFiles does not
	 * descend into subfolders. Any entry that is null or not a directory is reported and removed
	 * from the given list.
	 */
	private List<String> getAllFilesInFolders(List<String> providedReportsFolders) {
		List<String> reportFiles = new ArrayList<>();
		for (Iterator<String> i = providedReportsFolders.iterator(); i.hasNext();) {
            String folderPath = i.next();
            if (folderPath != null) {
				File folder = new File(folderPath);
				if (folder.isDirectory()) {
					File[] files = folder.listFiles();
					List<String> filesNames = FileAndFolderUtils.getExistingFilesNames(files);
					reportFiles.addAll(filesNames);
					continue;
				}
			}
			// Reached for a null entry or a path that is not a directory; the iterator's remove
			// edits the caller's list in place.
			userMessageHelper.println("The provided reports folder '" + folderPath + "' not exists or not a folder");
            i.remove();
        }
		return reportFiles;
	}

	/**
	 * Warns once per path in the given list; an empty list prints nothing.
	 */
	private void warnForNonexistentFiles(List<String> nonexistentFiles) {
		for (String filePath : nonexistentFiles) {
			userMessageHelper.warn("The provided report file/folder '" + filePath + "' not exists");
		}
	}

	private String createUrlToExternalData() throws MalformedURLException {
		String host = resolveServerUrl(arguments.getBaseArguments().getServer());
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.withHost(host).withPath(getExternalDataUrl());
		return urlBuilder.toString();
	}

	/**
	 * Only null means no token, so an empty-string token still picks the v3 path.
	 */
	private String[] getExternalDataUrl() {
		if (arguments.getBaseArguments().getToken() != null) {
			return SECURED_EXTERNAL_DATA_URL;
		}

		return EXTERNAL_DATA_URL;
	}

	/**
	 * Adds upload-specific checks after the inherited ones: a build session id or an app name must
	 * be present, and at least one report file or folder must be given.
	 */
	@Override
	public boolean isValidConfiguration() {
		if (!super.isValidConfiguration()) {
			return false;
		}

		boolean noBuildSessionId = StringUtils.isNullOrEmpty(arguments.getCommonArguments().getBuildSessionId());
		boolean noAppName = StringUtils.isNullOrEmpty(arguments.getBaseArguments().getAppName());
		// Either one is enough; for example, a session id with no app name passes this check.
		if (noBuildSessionId && noAppName) {
			userMessageHelper.printError("Invalid configuration. Missing 'buildsessionid' or 'appname'.");
			return false;
		}

		// A non-empty array of either kind passes; both null, both empty, or one null and one
		// empty fail. Whether the paths exist is not checked here.
		if (!(arguments.getReportFiles() == null || arguments.getReportFiles().length == 0) ||
				(!(arguments.getReportFilesFolders() == null || arguments.getReportFilesFolders().length == 0))) {
			return true;
		}

		userMessageHelper.printError("Invalid configuration. Missing 'reportFile' or 'reportFilesFolder'. Please use one of them");
		return false;
	}


}
