/*
 * Runs the uploadReports command. It gathers report files, named directly or found in given
 * folders, and posts each one in its own multipart request to the server's v3/externaldata
 * endpoint. Each request pairs a report with a JSON agentData part built from the build session
 * data and the command arguments. Requests go out in list order and stop at the first non-200
 * reply. Every upload but the last is flagged as having more requests to follow, and the last
 * takes its flag from the arguments.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.AgentData;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import static lombok.AccessLevel.PRIVATE;

@FieldDefaults(level = PRIVATE)
@Data
@EqualsAndHashCode(callSuper=true)
@ToString(callSuper=false)
public class UploadReportsMode extends AbstractExecutionMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Path segments appended to the token's server host to form the upload URL.
     */
    private static final String[] SECURED_EXTERNAL_DATA_URL = {"v3", "externaldata"};

    /**
     * Parsed command-line options, read on every upload to build the agentData part.
     */
    private UploadReportsArguments arguments;

    public UploadReportsMode(UploadReportsArguments arguments) {
        this.arguments = arguments;
    }

    public void execute() {
        super.execute();
    }

    /**
     * Returns false when no report is found or any upload fails, and true only when every upload
     * got status 200. The URL is built once and reused for every file. With files A, B and C, A
     * and B go up with hasMoreRequests true and C with the flag from the arguments, so a failure
     * on B leaves C unsent.
     */
    @Override
    public boolean executeMode() throws Exception {

        /* An each report file should have its own call */
        String urlToExternalData = createUrlToExternalData();

        List<String> reportFiles = getAllReportFiles(arguments);

        if (reportFiles.size() == 0) {
            CONSOLE_LOG.warn("No report files were found");
            return false;
        }

        // Stops one short of the end so the last file is sent separately with its own flag; with a
        // single file the loop body never runs.
        for (int i = 0; i < reportFiles.size() - 1; i++) {
            String reportFile = reportFiles.get(i);

            if (!uploadReport(reportFile, urlToExternalData, true)) {
                return false;
            }
        }

        // Any value other than false, including null, counts as true. The last upload only closes
        // the batch when the caller passes "false" explicitly.
        boolean isHasMoreRequests = !Boolean.FALSE.equals(arguments.getHasMoreRequests());

        String lastReportFile = reportFiles.get(reportFiles.size() - 1);
        return uploadReport(lastReportFile, urlToExternalData, isHasMoreRequests);
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return arguments;
    }

    @Override
    protected String getCommandName() {
        return "uploadReports";
    }

    /**
     * Adds two parts to the shared HTTP client, the agentData.json metadata and the report file,
     * then posts them as one multipart request under the service tag "RPS". Only status 200 counts
     * as success; any other code, including other 2xx codes, is logged and returns false.
     */
    private boolean uploadReport(String reportFile, String urlToExternalData, boolean hasMoreRequests) throws Exception {
        InputStream agentData =
                createAgentDataInputStream(arguments, hasMoreRequests);
        getHttpClient().addInputStreamToMultipartEntity(agentData, "agentData.json");

        getHttpClient().addFileToMultipartEntity(reportFile);

        CONSOLE_LOG.info("Uploading report file " + reportFile + " to " + urlToExternalData + "...");
        SLHttpResult<Void> slResult = getHttpClient().postMultipart(getServiceTag(), urlToExternalData);

        int statusCode = slResult.getStatusCode();
        if (statusCode == 200) {
            CONSOLE_LOG.info("Uploaded successfully");
            return true;
        } else {
            CONSOLE_LOG.error("Upload failed. Request returned with status code: " + statusCode);
            return false;
        }
    }

    /**
     * Builds fresh agent data for each upload, so within one run only hasMoreRequests can differ
     * between requests. String.getBytes is called with no charset, so the JSON is encoded in the
     * platform default encoding.
     */
    private InputStream createAgentDataInputStream(UploadReportsArguments arguments, boolean hasMoreRequests) throws IOException {
        BuildSessionData buildSessionData = getBuildSessionData();

        BaseArguments baseArgs = arguments.getBaseArguments();
        CommonArguments commonArgs = arguments.getCommonArguments();

        AgentData agentData = createAgentDataWithSessionId(arguments, baseArgs, commonArgs, hasMoreRequests, buildSessionData);

        String json = JsonObjectMapper.toJson(agentData);
        return new ByteArrayInputStream(json.getBytes());
    }

    /**
     * The lab id is resolved from the session data together with the labId argument, and source
     * and type come from the arguments. A non-empty appName in the base arguments replaces the
     * session's app name; null or empty keeps the session value.
     */
    private AgentData createAgentDataWithSessionId(UploadReportsArguments arguments, BaseArguments baseArgs, CommonArguments commonArgs, boolean hasMoreRequests, BuildSessionData buildSessionData) {
        AgentData agentData = new AgentData(
                buildSessionData.getCustomerId(),
                buildSessionData.getAppName(),
                buildSessionData.getBuildName(),
                buildSessionData.getBranchName(),
                LabIdResolver.resolve(buildSessionData, commonArgs.getLabId()),
                arguments.getSource(),
                arguments.getType(),
                hasMoreRequests
        );

        if (!StringUtils.isNullOrEmpty(baseArgs.getAppName())) {
            agentData.setAppName(baseArgs.getAppName());
        }

        CONSOLE_LOG.info("Created {}", agentData.toString());
        return agentData;
    }

    /**
     * Files from the report files argument come first, then the entries found in the report
     * folders, and uploads follow this order.
     */
    private List<String> getAllReportFiles(UploadReportsArguments arguments) {
        List<String> actualFiles = new ArrayList<>();

        List<String> providedReportsFolders = getAllReportFilesByReportFilesArg(arguments);
        List<String> providedReportFiles    = getAllReportFilesByReportsFolderArg(arguments);
        actualFiles.addAll(providedReportsFolders);
        actualFiles.addAll(providedReportFiles);

        return actualFiles;
    }

    /**
     * A null or empty array yields an empty list; otherwise nonexistent entries are warned about.
     * The array is copied into a LinkedList because the list from Arrays.asList is fixed-size and
     * cannot have entries removed.
     */
    private List<String> getAllReportFilesByReportFilesArg(UploadReportsArguments arguments) {
        String[] reportFiles = arguments.getReportFiles();
        if (reportFiles != null && reportFiles.length >= 1) {
            List<String> providedReportFiles = new LinkedList<>(Arrays.asList(reportFiles));
            List<String> nonexistentFiles    = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportFiles, true);
            warnForNonexistentFiles(nonexistentFiles);

            return providedReportFiles;
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Missing folder paths are warned about, then the remaining folders are expanded into the
     * files they contain.
     */
    private List<String> getAllReportFilesByReportsFolderArg(UploadReportsArguments arguments) {
        String[] reportFilesFolders = arguments.getReportFilesFolders();
        if (reportFilesFolders != null && reportFilesFolders.length >= 1) {
            List<String> providedReportsFolders = new LinkedList<>(Arrays.asList(reportFilesFolders));
            List<String> nonexistentFiles       = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportsFolders, true);
            warnForNonexistentFiles(nonexistentFiles);

            return getAllFilesInFolders(providedReportsFolders);
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * For each directory, collects the names FileAndFolderUtils returns for the entries of
     * listFiles. A null path, or one that is not a directory, is logged and removed from the
     * passed list through the iterator, so the caller must hand over a mutable list.
     */
    private List<String> getAllFilesInFolders(List<String> providedReportsFolders) {
        List<String> reportFiles = new ArrayList<>();

        Iterator<String> i = providedReportsFolders.iterator();
        while (i.hasNext()) {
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

            CONSOLE_LOG.info("The provided reports folder '" + folderPath + "' not exists or not a folder");
            i.remove();
        }

        return reportFiles;
    }

    private void warnForNonexistentFiles(List<String> nonexistentFiles) {
        for (String filePath : nonexistentFiles) {
            CONSOLE_LOG.warn("The provided report file/folder '" + filePath + "' not exists");
        }
    }

    private String createUrlToExternalData() {
        return new UrlBuilder()
                .withHost(getTokenData().getServer())
                .withPath(SECURED_EXTERNAL_DATA_URL)
                .build();
    }

    /**
     * Passes only when the parent checks pass and the report files or report folders array has at
     * least one entry. Paths are not checked here; if none exist at run time, executeMode warns
     * and returns false.
     */
    @Override
    public boolean isValidConfiguration() {
        if (!super.isValidConfiguration()) {
            return false;
        }

        if (arguments.getReportFiles() != null && arguments.getReportFiles().length != 0 ||
            arguments.getReportFilesFolders() != null && arguments.getReportFilesFolders().length != 0) {

            return true;
        }
        else {
            CONSOLE_LOG.error("Invalid configuration. Missing 'reportFile' or 'reportFilesFolder'. Please use one of them");
            return false;
        }
    }

    @Override
    protected String getServiceTag() {
        return "RPS";
    }

}
