/*
 * Asks the server's clock-sync endpoint for its time by sending a GET request that carries the
 * caller's current time as the "time" query parameter. It returns the parsed TimeSyncResponse, or
 * null when the status is not OK or any exception is thrown. The URL is built by removing "/api"
 * from the configured server and appending ROOT. Every log helper writes each message to both the
 * console logger and the slf4j logger. The enabled and timeSyncIntervalSec fields are only stored
 * here; the shown code never reads them.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.slf4j.Logger;

public class TimeClockServiceHandler extends SLServiceProxy  {

    private static final Logger LOG = LogFactory.getLogger(TimeClockServiceHandler.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    public static final String ROOT = "/clock/sync";
    
    @Getter @Setter
    private boolean enabled = false;
    @Getter @Setter
    private int timeSyncIntervalSec = 10;
    
    public TimeClockServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public String getTag() {
        return "TCS";
    }

    public TimeSyncResponse getTimeClockRequest(long currentTime) {
        logDbgMsg(String.format("requesting time clock: [%d]", currentTime ));

        // Starts as null so the catch block can still log it; if building the URL throws, the
        // failure message reads 'null'.
        String requestUrl = null;
        try
        {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("time", "" + currentTime));

            // the clock endpoint lives outside the "/api" path of the server
            requestUrl = new URIBuilder(getServer().replace("/api","") + ROOT).addParameters(nameValuePairs).build().toString();
            SLHttpResult<TimeSyncResponse> slResult = getHttpClient().sendGetRequest(new SLHttpRequest<>(getTag(), requestUrl, TimeSyncResponse.class));

            if (slResult.isStatusCodeOk()) {
                return logOkResult(slResult, requestUrl);
            }
            // A non-OK status is logged without an exception and falls through to the null return
            // below.
            logErrorResult(requestUrl, null);
        }
        catch (Exception e) {
            logErrorResult(requestUrl, e);
        }
        
        // Null is the only failure signal, so callers must check for it before reading the
        // response.
        return null;
    }

    /**
     * Reads getCurrentTime and getOffset straight from the response object; if that object is
     * null, the exception is caught in getTimeClockRequest and logged as a failed request.
     */
    protected TimeSyncResponse logOkResult(SLHttpResult<TimeSyncResponse> slResult, String requestUrl) {
    	
        TimeSyncResponse  timeSyncResponse = slResult.getResponseObject();
        String msg = String.format("Successful time clock sync against '%s', clock time: %s, offset: %s", requestUrl,
                timeSyncResponse.getCurrentTime(), timeSyncResponse.getOffset());
        logDbgMsg(msg);
        
        return timeSyncResponse;
    }

    protected void logErrorResult(String requestUrl, Exception e) {
    	
        String msg = String.format("failed to sent '%s'", requestUrl);
        if(e != null) {
            logErrorMsg(msg, e);
        }
        else {
            logErrorMsg(msg);
        }
    }
    
    /**
     * This and the other helpers send the same text at the same level to both loggers, keeping
     * console and log file output in step.
     */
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
