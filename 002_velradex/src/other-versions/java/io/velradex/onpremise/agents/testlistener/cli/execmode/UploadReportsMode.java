/*
 * Uploads test report files to the server's external data endpoint as multipart requests.
 * executeMode builds the endpoint URL, gathers files from the explicit file list and from the
 * listed folders, then posts them one at a time. Each file is paired with an agentData.json part
 * built from the build session data if there is any, or else from the command arguments. Uploads
 * stop at the first failure, and only the last file carries the caller's hasMoreRequests value.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.LabIdResolver;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.AgentData;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UploadReportsMode extends AbstractMode {

    private UploadReportsArguments arguments;

    private static String[] EXTERNAL_DATA_URL = new String[]{"v2", "externaldata"};
    private static final String[] SECURED_EXTERNAL_DATA_URL = new String[]{"v3", "externaldata"};

    public UploadReportsMode(UploadReportsArguments arguments){
        this.arguments = arguments;
    }

    @Override
    public boolean executeMode() throws Exception {
        String urlToExternalData = createUrlToExternalData();

        List<String> reportFiles = getAllReportFiles(this.arguments);

        // Folder arguments can pass validation yet yield no files, for example an empty folder, so
        // this is reported here and the mode fails.
        if(reportFiles.size() == 0){
            CONSOLE_LOG.warning("No report files were found");
            return  false;
        }

        // Every file but the last is sent with hasMoreRequests true; with three files and
        // hasMoreRequests "false", files 0 and 1 go with true and file 2 with false. With one file
        // this loop does nothing. Returning on the first failure leaves later files unsent.
        for (int i = 0; i < reportFiles.size() - 1; i++) {
            String reportFile = reportFiles.get(i);
            if (!uploadReport(reportFile, urlToExternalData, true)) {
                return false;
            }
        }

        //The incoming hasMoreRequests param is relevant only for the last file
        boolean isHasMoreRequests = !("false".equals(this.arguments.getHasMoreRequests()));
        // The flag is true for any value other than exactly "false", including null or "FALSE";
        // the list is non-empty here, so this index is valid.
        String lastReportFile = reportFiles.get(reportFiles.size() - 1);

        return uploadReport(lastReportFile, urlToExternalData, isHasMoreRequests);
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return this.arguments;
    }

    @Override
    protected String getCommandName() {
        return "uploadReports";
    }

    /**
     * @param hasMoreRequests indicate if there are more reports to be uploaded regarding this agent data
     *
     * @return true if upload successful, otherwise  false.
     *
     * @throws Exception
     */
    private boolean uploadReport(String reportFile, String urlToExternalData, boolean hasMoreRequests) throws Exception {

        //create the agent data
        InputStream agentData = createAgentDataInputStream(this.arguments, hasMoreRequests);

        BaseArguments baseArguments = this.arguments.getBaseArguments();

        //add agent data and report to request
        this.getHttpClient().addInputStreamToMultipartEntity(agentData, "agentData.json");
        // Both parts go into the HTTP client's multipart entity, which postMultipart then sends to
        // the URL with the proxy and token.
        this.getHttpClient().addFileToMultipartEntity(reportFile);

        CONSOLE_LOG.info("Uploading report file " + reportFile + " to " + urlToExternalData + "...");

        SLHttpResult<Void> slResult = this.getHttpClient().postMultipart(
                urlToExternalData,
                baseArguments.getProxy(),
                baseArguments.getToken());

        int statusCode = slResult.getStatusCode();
        // Only 200 counts as success; any other code, such as 201 or 204, is logged and reported
        // as failure.
        if (statusCode == 200) {
            CONSOLE_LOG.info("Uploaded successfully");
            return true;
        }

        CONSOLE_LOG.error("Upload failed. Request returned with status code: " + statusCode);

        return false;
    }


    private InputStream createAgentDataInputStream(UploadReportsArguments arguments, boolean hasMoreRequests) throws IOException{

        // Session data from the base mode decides which builder is used; when it is present its
        // values are the defaults and command values override them.
        BuildSessionData buildSessionData = getBuildSessionData();

        AgentData agentData;

        BaseArguments baseArgs = arguments.getBaseArguments();
        CommonArguments commonArgs = arguments.getCommonArguments();

        if(buildSessionData!=null) {

            agentData = createAgentDataWithSessionId(arguments, baseArgs, commonArgs, hasMoreRequests, buildSessionData);

        }else{

            // Without session data all identifying fields come from the command arguments; in both
            // cases the object is then serialised to JSON, and the bytes use the platform default
            // charset.
            agentData = createAgentDataWithoutSessionId(arguments, baseArgs, commonArgs, hasMoreRequests);
        }

        //create JSON string from the object
        String json = JsonObjectMapper.toJson(agentData);

        //create an InputStream from the JSON string
        return new ByteArrayInputStream(json.getBytes());
    }

    private AgentData createAgentDataWithoutSessionId(UploadReportsArguments arguments, BaseArguments baseArgs, CommonArguments commonArgs, boolean hasMoreRequests) {

        // The app name is passed for checking before the object is built; isValidConfiguration
        // required either it or a build session id, and here no session data was found.
        validateArgumentsWithoutSessionId(baseArgs.getAppName());

        return new AgentData(
                                baseArgs.getCustomerId(),
                                baseArgs.getAppName(),
                                commonArgs.getBuildName(),
                                commonArgs.getBranchName(),
                                LabIdResolver.resolve(commonArgs.getBuildSessionId(), baseArgs.getAppName(), commonArgs.getLabId()),
                                arguments.getSource(),
                                arguments.getType(),
                                hasMoreRequests
        );

    }

    /**
     * Starts from the session's customer, app, build and branch, then replaces each with its
     * command value when that value is non-empty; for example an empty build name argument keeps
     * the session's build name, while a non-empty one replaces it. Lab id, source and type are not
     * overridden here.
     */
    private AgentData createAgentDataWithSessionId(UploadReportsArguments arguments, BaseArguments baseArgs, CommonArguments commonArgs, boolean hasMoreRequests, BuildSessionData buildSessionData) {
        AgentData agentData;
        agentData = new AgentData(
                                    buildSessionData.getCustomerId(),
                                    buildSessionData.getAppName(),
                                    buildSessionData.getBuildName(),
                                    buildSessionData.getBranchName(),
                                    LabIdResolver.resolve(buildSessionData, commonArgs.getLabId()),
                                    arguments.getSource(),
                                    arguments.getType(),
                                    hasMoreRequests
        );

       //override any values with the ones from the console command
        if(!StringUtils.isNullOrEmpty(baseArgs.getCustomerId())){
            agentData.setCustomerId(baseArgs.getCustomerId());
        }

        if(!StringUtils.isNullOrEmpty(baseArgs.getAppName())){
            agentData.setAppName(baseArgs.getAppName());
        }

        if(!StringUtils.isNullOrEmpty(commonArgs.getBuildName())){
            agentData.setBuildName(commonArgs.getBuildName());
        }

        if(!StringUtils.isNullOrEmpty(commonArgs.getBranchName())){
            agentData.setBranchName(commonArgs.getBranchName());
        }
        return agentData;
    }

    /**
     * Get all report files from the folders provided in the command (as arguments),
     * and keeping also the files that were provided.
     */
    private List<String> getAllReportFiles(UploadReportsArguments arguments) {
        // Explicitly listed files come first and folder contents after them, so the last file, the
        // one carrying the caller's hasMoreRequests value, comes from the folders whenever any
        // folder yields files.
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

        // Already checked there is at least one file in there.
        List<String> providedReportFiles = new LinkedList<>(Arrays.asList(reportFiles));

        // The names were copied out of the fixed-size Arrays.asList view into a LinkedList; that
        // list is handed to the filter, its warnings are logged, and the same list is returned as
        // the files to upload.
        List<String> nonexistentFiles = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportFiles, true);
        warnForNonexistentFiles(nonexistentFiles);
        return providedReportFiles;
    }

    private List<String> getAllReportFilesByReportsFolderArg(UploadReportsArguments arguments) {
        String[] reportFilesFolders = arguments.getReportFilesFolders();
        if (reportFilesFolders == null || reportFilesFolders.length < 1) {
            return  new ArrayList<>();
        }

        List<String> providedReportsFolders = new LinkedList<>(Arrays.asList(reportFilesFolders));
        // Folders missing on disk are warned about here; getAllFilesInFolders then drops null and
        // non-directory entries from the same list while walking it.
        List<String> nonexistentFiles = FileAndFolderUtils.getAndFilterNonexistentFiles(providedReportsFolders, true);
        warnForNonexistentFiles(nonexistentFiles);

        return getAllFilesInFolders(providedReportsFolders);
    }

    private List<String> getAllFilesInFolders(List<String> providedReportsFolders) {
        List<String> reportFiles = new ArrayList<>();
        // An explicit iterator is used so entries can be removed during the walk; the LinkedList
        // built by the caller supports that removal.
        Iterator<String> i = providedReportsFolders.iterator();
        while (i.hasNext()) {
            String folderPath = i.next();

            // A null path would make new File throw, so it is skipped before the directory check.
            if (folderPath == null) {
                CONSOLE_LOG.info("The provided reports folder '" + folderPath + "' not exists or not a folder");
                i.remove();
                continue;
            }

            File folder = new File(folderPath);
            if (!folder.isDirectory()) {
                CONSOLE_LOG.info("The provided reports folder '" + folderPath + "' not exists or not a folder");
                i.remove();
                continue;
            }

            // Only the direct entries of each folder are listed, and listFiles is reached only for
            // paths that passed isDirectory.
            File[] files = folder.listFiles();
            List<String> filesNames = FileAndFolderUtils.getExistingFilesNames(files);
            reportFiles.addAll(filesNames);
        }
        return reportFiles;
    }

    private void warnForNonexistentFiles(List<String> nonexistentFiles) {
        for (String filePath : nonexistentFiles) {
            CONSOLE_LOG.warning("The provided report file/folder '" + filePath + "' not exists");
        }
    }

    /**
     * Builds the endpoint from the resolved server host and a version path; with a token the
     * segments are v3 and externaldata, without one v2 and externaldata.
     */
    private String createUrlToExternalData() throws MalformedURLException {
        String host = resolveServerUrl(this.arguments.getBaseArguments().getServer());
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.withHost(host).withPath(getExternalDataUrl());

        return urlBuilder.toString();
    }

    private String[] getExternalDataUrl(){
        // Only null selects the v2 path; an empty token still selects v3.
        if(this.arguments.getBaseArguments().getToken()!=null){
            return SECURED_EXTERNAL_DATA_URL;
        }
        return EXTERNAL_DATA_URL;
    }

    @Override
    public boolean isValidConfiguration() {
        if(!super.isValidConfiguration()){
            return false;
        }

        boolean noBuildSessionId = StringUtils.isNullOrEmpty(this.arguments.getCommonArguments().getBuildSessionId());
        boolean noAppName = StringUtils.isNullOrEmpty(this.arguments.getBaseArguments().getAppName());

        // Either identifier is enough: a session id alone, an app name alone, or both pass.
        if(noBuildSessionId && noAppName){
            CONSOLE_LOG.error("Invalid configuration. Missing 'buildsessionid' or 'appname'.");
            return false;
        }

        // A file or folder list that is null or empty counts as missing; one non-empty list of
        // either kind passes, even if its entries do not exist.
        if(((this.arguments.getReportFiles() == null) || (this.arguments.getReportFiles().length == 0))
                &&
           ((this.arguments.getReportFilesFolders() == null) || (this.arguments.getReportFilesFolders().length == 0))){
            CONSOLE_LOG.error("Invalid configuration. Missing 'reportFile' or 'reportFilesFolder'. Please use one of them");
            return false;
        }

        return true;
    }

    @Override
    protected String getServiceTag() {
        return "RPS";
    }
}
