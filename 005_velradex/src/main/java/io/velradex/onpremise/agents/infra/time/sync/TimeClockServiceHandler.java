/*
 * Asks the clock-sync endpoint for the server's time by sending the caller's current time as a
 * "time" query parameter, and returns the parsed TimeSyncResponse. It returns null when the status
 * is not OK or when any exception is thrown. The target address is built from the inherited server
 * address and ROOT, and the request goes through the inherited HTTP client. Every logging helper
 * writes the same message to both the console logger and the class logger.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import io.velradex.dependencies.org.apache.hc.core5.http.NameValuePair;
import io.velradex.dependencies.org.apache.hc.core5.http.message.BasicNameValuePair;
import io.velradex.dependencies.org.apache.hc.core5.net.URIBuilder;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class TimeClockServiceHandler extends SLServiceProxy{
    private static final Logger LOG = LogFactory.getLogger(TimeClockServiceHandler.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * The path appended to the server address after every "/api" substring has been removed from
     * that address.
     */
    public static final String ROOT = "/clock/sync";
    

    public TimeClockServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    /**
     * A switch and an interval in seconds, exposed through Lombok accessors, with defaults of off
     * and 10.
     */
    @Getter @Setter private boolean enabled = false;
    @Getter  @Setter private int timeSyncIntervalSec = 10;

  
    @Override
    public String getTag() {
        return "TCS";
    }

    public TimeSyncResponse getTimeClockRequest(long currentTime) {
        logDbgMsg(String.format("requesting time clock: [%d]", currentTime));
        String requestUrl = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("time", "" + currentTime));
     
            requestUrl = new URIBuilder(getServer().replace("/api", "") + TimeClockServiceHandler.ROOT).addParameters(nameValuePairs).build().toString();
            SLHttpResult<TimeSyncResponse> slResult = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), requestUrl, TimeSyncResponse.class));
            // A non-OK status is logged without an exception and falls through to the null return.
            if (slResult.isStatusCodeOk()) {
                return logOkResult(slResult, requestUrl); 
            } else {
                logErrorResult(requestUrl, null);
            }
        } catch (Exception e) {
            logErrorResult(requestUrl, e);
        }

        // Callers must handle null, which stands for any failure.
        return null;
    }

    /**
     * Expects a response object to be present, puts its current time and offset into a debug
     * message, and returns that object unchanged.
     */
    protected TimeSyncResponse logOkResult(SLHttpResult<TimeSyncResponse> slResult, String requestUrl) {
        TimeSyncResponse timeSyncResponse = slResult.getResponseObject();
        String msg = String.format("Successful time clock sync against '%s', clock time: %s, offset: %s",
                requestUrl, timeSyncResponse.getCurrentTime(), timeSyncResponse.getOffset());
        logDbgMsg(msg);
        return timeSyncResponse;
    }

    /**
     * A null exception selects the overload without a stack trace.
     */
    protected void logErrorResult(String requestUrl, Exception e) {
        String msg = String.format("failed to sent '%s'", requestUrl);
        if (e != null) {
            logErrorMsg(msg, e);
        } else {
            logErrorMsg(msg);
        }

    }

    protected void logDbgMsg(String msg) {
        CONSOLE_LOG.debug(msg);
        LOG.debug(msg);
    }
    protected void logInfoMsg(String msg) {
        CONSOLE_LOG.info(msg);
        LOG.info(msg);
    }

    protected void logErrorMsg(String msg) {
        CONSOLE_LOG.error(msg);
        LOG.error(msg);
    }

    protected void logErrorMsg(String msg, Exception e) {
        CONSOLE_LOG.error(msg, e);
        LOG.error(msg, e);
    }
}
