/*
 * Sends collected log data to the server's log-submission endpoint as an HTTP POST. The
 * constructor builds the target URL once from the configured server plus a fixed path. Both
 * sendLogs overloads wrap their arguments in a SubmitLogsRequest and hand it to submittLogs, which
 * posts it under the "LS" tag and turns any exception into a false return rather than letting it
 * propagate.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

public class LogsServiceProxyHandler extends SLServiceProxy implements LogsServiceProxy{

    private static final Logger LOG = LogFactory.getLogger(LogsServiceProxyHandler.class);

    public static final String LOG_SUBMISSION_URL = "/v2/logsubmission/";


    private String url;

    public LogsServiceProxyHandler(SLAgentConfiguration configuration) {
        super(configuration.getToken(), configuration.getServer(), configuration.getProxy(), true);
        // getServer() is read only here, so the URL stays fixed for the life of this instance.
        url = getServer() + LOG_SUBMISSION_URL;
    }

    @Override
    public boolean sendLogs(String customerId, String appName, LogData log){
        // The lab id is passed as null, so the request's environment block carries no environment
        // name.
        return sendLogs(customerId, appName, null, log);
    }

    @Override
    public boolean sendLogs(String customerId, String appName, String labId, LogData log){
        return this.submittLogs( new SubmitLogsRequest(customerId, appName, labId, log) );
    }

    protected boolean submittLogs(SubmitLogsRequest request) {
        try {
            LOG.info("Submitting logs");
            // The response type is Void, so only completion or an exception matters; any failure
            // lands in the catch below.
            getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), url, request, Void.class));
            LOG.info("Done submitting logs.");
            return true;
        } catch (Exception e) {
            LOG.error("Failed while trying to submit logs. Error:", e);
            return false;
        }


    }

    @Override
    public String getTag() {
        return "LS";
    }
}
