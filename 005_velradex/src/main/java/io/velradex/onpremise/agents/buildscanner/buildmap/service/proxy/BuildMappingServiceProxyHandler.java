/*
 * Sends a build mapping to the server and reports the outcome to the console, the log and agent
 * lifecycle events. sendBuildScanData builds the request through BuildMappingRequestBuilder and
 * posts it with retry to the v5/agents/buildmapping path on the configured server. It maps the
 * HTTP result to a boolean: success and 409 Conflict both count as delivered, while any other
 * status or any Throwable during sending counts as failure. Token, server, proxy and compression
 * come from the scan configuration and are handed to SLServiceProxy, whose getHttpClient and
 * getServer are used for sending.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingRequest;
import io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api.BuildMappingServiceProxy;
import io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration.ScanConfigurationInfo;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import java.net.HttpURLConnection;

public class BuildMappingServiceProxyHandler extends SLServiceProxy implements BuildMappingServiceProxy {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static Logger LOG = LogFactory.getLogger(BuildMappingServiceProxyHandler.class);

    private static final String BUILD_MAPPING = "buildmapping";

    /**
     * Filled with module name, error reason and the scanned-methods summary, in that order.
     */
    private static final String FAILURE_MSG_FMT = "Failed to send build data to the server for module:'%s'; error:[%s]; %s";
    /**
     * The second placeholder receives the server status message with MAPPING_ALREADY_EXISTS
     * appended.
     */
    private static final String DATA_REJECTED_MSG_FMT = "Build-mapping of module '%s' was rejected by the server, error:[%s]";
    private static final String DATA_SENT_MSG_FMT = "Build-mapping for module '%s' was sent - %s";
    private static final String MAPPING_ALREADY_EXISTS = " - build-mapping for current app-branch-build combo already exists";

    private ScanModeArguments scanArguments;
    private ScanConfigurationInfo configuration;
    private GitController gitController;


    /**
     * configuration must be non-null, as its token, server, proxy and compression flag are read in
     * the super call before any field is set.
     */
    public BuildMappingServiceProxyHandler(ScanModeArguments scanArguments, ScanConfigurationInfo configuration,
            GitController gitController){
        super(configuration.getToken(), configuration.getServer(), configuration.getProxy(), configuration.isCompressRequest());
        this.scanArguments = scanArguments;
        this.configuration = configuration;
        this.gitController = gitController;
    }


    /**
     * The request is built outside the try, so an exception while building it reaches the caller
     * instead of being reported as a submit error. The summary is prepared before posting so both
     * success and failure messages can show the counts, e.g. "scanned 120 methods in 15 files".
     */
    @Override
    public boolean sendBuildScanData(BuildScanData buildScanData) {
        BuildMappingRequest mappingRequest = createBuildMappingRequest(configuration, buildScanData);

        String scanResults = String.format("scanned %s methods in %s files",
                mappingRequest.getNumOfReportedMethods(),
                mappingRequest.getNumOfReportedFiles());
        try{
            SLHttpResult<Void> slResult = doPost(mappingRequest);
            if (slResult.isStatusCodeOk()) {
                notifySuccess(scanResults);
                return true;
            } else if (slResult.getStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
                // send a warning, do not fail.
                notifyDataReject(slResult.getStatusMessage());
                // Per MAPPING_ALREADY_EXISTS, a conflict means this app-branch-build mapping is
                // already on the server, so the caller gets true.
                return true;
            } else {
                notifySubmitError(slResult.getStatusMessage(), scanResults);
                return false;
            }
        }
        catch(Throwable e){
            // Any Throwable from doPost, including Errors, is reported with its message as the
            // reason and turned into false.
            notifySubmitError(e.getMessage(), scanResults);
            return false;
        }
    }

    private BuildMappingRequest createBuildMappingRequest(ScanConfigurationInfo configurationInfo, BuildScanData buildScanData) {
        BuildMappingRequestBuilder builder = BuildMappingRequestBuilder.createBuilder(scanArguments,
                buildScanData, configurationInfo, gitController);
        return builder.build();
    }

    /**
     * sendRequestRetry receives the request and a callback that performs one POST per attempt.
     * isRecoverableError decides whether a failed status is attempted again. 409 and 400 are
     * returned at once, and every other code falls back to the default RequestRetry rule.
     */
    private SLHttpResult<Void> doPost(BuildMappingRequest request) {
        SLHttpResult<Void> slResult =  getHttpClient().sendRequestRetry(
                new SLHttpRequest<>(getTag(), buildUrl(), request, Void.class),
                new SLHttpClient.RequestRetry<Void>(){
                    @Override
                    public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest) {
                        return getHttpClient().sendPostRequest(slRequest);
                    }
                    @Override
                    public boolean isRecoverableError(int httpCode) {
                        if (HttpURLConnection.HTTP_CONFLICT == httpCode || HttpURLConnection.HTTP_BAD_REQUEST == httpCode) {
                            return false; // conflicts and bad requests are not retried
                        }
                        return super.isRecoverableError(httpCode);
                    }
                }
        );

        return slResult;
    }


    /**
     * Builds the endpoint from getServer() plus the path segments v5, agents and buildmapping; how
     * they are joined is up to UrlBuilder.
     */
    private String buildUrl(){
        return new UrlBuilder().withHost(getServer()).withPath("v5",
                "agents",
                BUILD_MAPPING).build();

    }

    /**
     * Success is the only outcome that is also sent as a lifecycle info message.
     */
    private void notifySuccess(String scanResults) {
        String msg = String.format(DATA_SENT_MSG_FMT, scanArguments.getModuleName(), scanResults);
        CONSOLE_LOG.status(msg);
        LOG.info(msg);
        AgentLifeCycle.notifyInfoMsg(msg);
    }

    /**
     * A rejection is only printed and logged as a warning; no lifecycle event is raised, and the
     * caller still receives true.
     */
    private void notifyDataReject(String statusMessage) {
        String warning = String.format(DATA_REJECTED_MSG_FMT, scanArguments.getModuleName(), statusMessage + MAPPING_ALREADY_EXISTS);
        CONSOLE_LOG.status(warning);
        LOG.warn(warning);
    }

    /**
     * Failures raise a BUILD_MAP_SUBMISSION_ERROR lifecycle event and go to the console, but are
     * not written through LOG.
     */
    private void notifySubmitError(String reason, String scanResults) {
        String errorMsg = String.format(FAILURE_MSG_FMT, scanArguments.getModuleName(), reason, scanResults);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.BUILD_MAP_SUBMISSION_ERROR, errorMsg);
        CONSOLE_LOG.status(errorMsg);
    }

    /**
     * Tag passed into each SLHttpRequest built by doPost.
     */
    @Override
    public String getTag() {
        return "BMS";
    }
}
