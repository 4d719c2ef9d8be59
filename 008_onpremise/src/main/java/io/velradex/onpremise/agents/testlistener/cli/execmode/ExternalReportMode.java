/*
 * Deprecated mode that uploads an external test report. It reads a JSON report file into a map,
 * stamps it with app, build and branch names from the resolved build session, and posts it to the
 * path built from the token's server. When run through execute, executeMode is reached only after
 * isValidConfiguration passes, which requires a non-null build session and a non-empty report
 * argument. Failures while sending are logged, reported as an agent event and turned into a false
 * result; failures reading the file propagate as runtime exceptions.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;

import java.io.File;
import java.util.Map;

@Deprecated
public class ExternalReportMode extends AbstractExecutionMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(ExternalReportMode.class);

    private ExternalReportArguments arguments;
    /**
     * Path segments handed to UrlBuilder after the server host taken from the token data.
     */
    private static final String[] EXTERNAL_REPORT_URL = new String[]{"v1", "externalreport"};

    public ExternalReportMode(ExternalReportArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public boolean executeMode() throws Exception {
        String resolvedUrl = createUrl();
        Map<Object, Object> externalReportRequest = createExternalReportRequest();

        return sendRequest(resolvedUrl, externalReportRequest);
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return arguments;
    }

    @Override
    protected String getCommandName() {
        return "externalReport";
    }

    private boolean sendRequest(String resolvedUrl, Map<Object, Object> externalReportRequest) {
        try {
            CONSOLE_LOG.info("Sending external report request to " + getTokenData().getServer() + "...");
            // The parsed report map itself is the POST body; the response type is Void, so only
            // success or an exception matters.
            getHttpClient().sendPostRequest(new SLHttpRequest<>(this.getServiceTag(), resolvedUrl, externalReportRequest, Void.class));
            // The status is read back from the report's own 'status' key, so it prints null when
            // the file has none.
            CONSOLE_LOG.info("Report with status '" + externalReportRequest.get("status") + "' submitted successfully.");

            return true;
        } catch (Exception e) {
            String errorMsg = "Failed to send external report. Error:";
            LOG.error(errorMsg, e);
            // The text sent with the event is the fixed message followed by the exception's
            // toString.
            AgentLifeCycle.notifyMsgEvent(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, errorMsg + e.toString());
            return false;
        }
    }

    private Map<Object, Object> createExternalReportRequest() {
        Map<Object, Object> externalReport = createExternalReportFile();

        // Not null here when called via execute, because isValidConfiguration rejects a missing
        // build session before executeMode runs.
        BuildSessionData buildSessionData = this.getBuildSessionData();

        BaseArguments baseArgs = arguments.getBaseArguments();
        CommonArguments commonArgs = arguments.getCommonArguments();


        return createExternalReportDataWithSessionId(baseArgs, commonArgs, buildSessionData, externalReport);
    }

    private Map<Object, Object> createExternalReportFile() {
        String report = arguments.getReport();

        File reportFile = new File(report);
        // Existence is checked first so that the error names the absolute path instead of
        // surfacing as a parse failure.
        if (!reportFile.exists()) {
            throw new RuntimeException("Failed to find the provided report file '" + reportFile.getAbsolutePath() + "' in the file system.");
        }

        try {
            // Any exception from parsing is wrapped in a RuntimeException that names the file's
            // absolute path.
            Map<Object, Object> externalReportFile = JsonObjectMapper.toObject(reportFile, Map.class);
            return externalReportFile;
        } catch (Exception e) {
            throw new RuntimeException("Failed to read report file at '" + reportFile.getAbsolutePath() + "'", e);
        }
    }

    private Map<Object, Object> createExternalReportDataWithSessionId(BaseArguments baseArgs, CommonArguments commonArgs, BuildSessionData buildSessionData, Map<Object, Object> externalReport) {
        // These keys overwrite any same-named entries already present in the report file.
        externalReport.put("appName", buildSessionData.getAppName());
        externalReport.put("buildName", buildSessionData.getBuildName());
        externalReport.put("branchName", buildSessionData.getBranchName());

        // A non-empty app name on the command line wins over the session's: session 'svc-a' with
        // argument 'svc-b' sends 'svc-b', while a null or empty argument keeps 'svc-a'.
        if (!StringUtils.isNullOrEmpty(baseArgs.getAppName())) {
            externalReport.put("appName", baseArgs.getAppName());
        }

        return externalReport;
    }

    private String createUrl() {
        return new UrlBuilder().withHost(this.getTokenData().getServer()).withPath(EXTERNAL_REPORT_URL).build();
    }

    @Override
    public boolean isValidConfiguration() {
        // The parent check runs first, so a missing build session fails before the report argument
        // is even looked at.
        if (!super.isValidConfiguration()) {
            return false;
        }

        if (StringUtils.isNullOrEmpty(arguments.getReport())) {
            CONSOLE_LOG.error("Invalid configuration. Missing 'report'.");
            return false;
        }

        return true;
    }

    @Override
    protected String getServiceTag() {
        // Tag attached to each request this mode sends.
        return "RPS";
    }
}
