/*
 * Submits an externally produced JSON report. The report file is read into a map, tagged with app,
 * build and branch names, and posted to a fixed path under the server. Names come from the build
 * session when a session id is given, with non-empty arguments overriding them; otherwise they
 * come from the arguments alone. Validation demands either a session id or all three names, plus a
 * report path. Send failures become a logged lifecycle event and a false result, not an exception.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

public class ExternalReportMode extends AbstractMode {
    private ExternalReportArguments arguments;

    /**
     * Path segments handed to UrlBuilder after the server host.
     */
    private static final String[] EXTERNAL_REPORT_URL = new String[]{"v1", "externalreport"};

    private static Logger LOG = LogFactory.getLogger(ExternalReportMode.class);

    public ExternalReportMode(ExternalReportArguments arguments) {
        this.arguments = arguments;
    }

    @Override
    public boolean executeMode() throws Exception {
        // The URL is built before the report is read, so a malformed server value fails before any
        // file access; errors from either step go on to execute.
        String resolvedUrl = createUrl();
        Map<Object, Object> externalReportRequest = createExternalReportRequest();

        return sendRequest(resolvedUrl, externalReportRequest);
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return this.arguments;
    }

    @Override
    protected String getCommandName() {
        return "externalReport";
    }

    private boolean sendRequest(String resolvedUrl, Map<Object, Object> externalReportRequest) {
        BaseArguments baseArguments = this.arguments.getBaseArguments();
        try {
            CONSOLE_LOG.info("Sending external report request to " + baseArguments.getServer() + "...");
            // The response is typed Void and ignored; any exception thrown here is handled by the
            // catch below.
            getHttpClient().sendPostRequest(resolvedUrl, externalReportRequest, Void.class);
            CONSOLE_LOG.info("Report with status '" + externalReportRequest.get("status") + "' submitted successfully.");

            return true;
        } catch (Exception e) {
            String errorMsg = "Failed to send external report. Error:";

            LOG.error(errorMsg, e);
            // The lifecycle event carries the fixed message followed by the exception's text.
            AgentLifeCycle.notifyMsgEvent(AgentEventCode.EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR, errorMsg + e.toString());

            return false;
        }
    }

    private Map<Object, Object> createExternalReportRequest() {
        // The report is read first, so a missing or unreadable file fails before the build session
        // lookup.
        Map<Object, Object> externalReport = createExternalReportFile();

        BuildSessionData buildSessionData = getBuildSessionData();
        BaseArguments baseArgs = this.arguments.getBaseArguments();
        CommonArguments commonArgs = this.arguments.getCommonArguments();

        // Null session data means no build session id was given.
        if (buildSessionData != null) {
            return createExternalReportDataWithSessionId(baseArgs, commonArgs, buildSessionData, externalReport);
        }

        return createExternalReportDataWithoutSessionId(baseArgs, commonArgs, externalReport);
    }

    private Map<Object, Object> createExternalReportFile() {
        String report = this.arguments.getReport();

        File reportFile = new File(report);
        // Existence is checked before parsing, so a missing file gets its own message with the
        // absolute path.
        if (!reportFile.exists()) {
            throw new RuntimeException("Failed to find the provided report file '" + reportFile.getAbsolutePath() + "' in the file system.");
        }

        try {
            // Every top-level key in the report is kept; the three name keys are then added or
            // overwritten.
            Map<Object, Object> externalReportFile = JsonObjectMapper.toObject(reportFile, Map.class);

            return externalReportFile;
        } catch (Exception e) {
            throw new RuntimeException("Failed to read report file at '" + reportFile.getAbsolutePath() + "'", e);
        }
    }

    private Map<Object, Object> createExternalReportDataWithSessionId(BaseArguments baseArgs,
                                                                      CommonArguments commonArgs,
                                                                      BuildSessionData buildSessionData,
                                                                      Map<Object, Object> externalReport) {
        // Session values are written first and then replaced by any non-empty argument; for
        // example, session app name "shop" with argument "web" gives "web", while an empty
        // argument keeps "shop".
        externalReport.put("appName", buildSessionData.getAppName());
        externalReport.put("buildName", buildSessionData.getBuildName());
        externalReport.put("branchName", buildSessionData.getBranchName());

        if (!(StringUtils.isNullOrEmpty(baseArgs.getAppName()))) {
            externalReport.put("appName", baseArgs.getAppName());
        }
        if (!(StringUtils.isNullOrEmpty(commonArgs.getBuildName()))) {
            externalReport.put("buildName", commonArgs.getBuildName());
        }
        if (!(StringUtils.isNullOrEmpty(commonArgs.getBranchName()))) {
            externalReport.put("branchName", commonArgs.getBranchName());
        }

        return externalReport;
    }

    private Map<Object, Object> createExternalReportDataWithoutSessionId(BaseArguments baseArgs,
                                                                         CommonArguments commonArgs,
                                                                         Map<Object, Object> externalReport) {
        // Copied as given; on this path the configuration check has already required all three
        // names to be non-empty.
        externalReport.put("appName", baseArgs.getAppName());
        externalReport.put("buildName", commonArgs.getBuildName());
        externalReport.put("branchName", commonArgs.getBranchName());

        return externalReport;
    }

    private String createUrl() throws MalformedURLException {
        // Falls back to the default server again when the argument is empty.
        String host = resolveServerUrl(this.arguments.getBaseArguments().getServer());

        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.withHost(host).withPath(EXTERNAL_REPORT_URL);
        return urlBuilder.toString();
    }

    @Override
    public boolean isValidConfiguration() {
        if (!super.isValidConfiguration()) {
            return false;
        }

        // Example: with no session id, app and build names given but an empty branch name,
        // noBranchName is true and the check fails; with a session id, all three names may be
        // empty.
        boolean noBuildSessionId = StringUtils.isNullOrEmpty(this.arguments.getCommonArguments().getBuildSessionId());
        boolean noAppName = StringUtils.isNullOrEmpty(this.arguments.getBaseArguments().getAppName());
        boolean noBuildName = StringUtils.isNullOrEmpty(this.arguments.getCommonArguments().getBuildName());
        boolean noBranchName = StringUtils.isNullOrEmpty(this.arguments.getCommonArguments().getBranchName());
        if (noBuildSessionId && (noAppName || noBuildName || noBranchName)) {
            CONSOLE_LOG.error("Invalid configuration. Missing 'buildsessionid'.");
            return false;
        }
        if (StringUtils.isNullOrEmpty(this.arguments.getReport())) {
            CONSOLE_LOG.error("Invalid configuration. Missing 'report'.");
            return false;
        }

        return true;
    }

    @Override
    protected String getServiceTag() {
        return "RPS";
    }
}
