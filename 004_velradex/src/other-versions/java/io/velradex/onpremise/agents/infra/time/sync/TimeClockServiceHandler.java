/*
 * Asks the server for its clock by sending the caller's time to the clock sync endpoint, and
 * returns the parsed reply. It returns null when the status is not OK or when any exception is
 * thrown. Failures are logged through one throttle: each exception class name or status code is a
 * key in a shared map of epoch seconds. A key is logged again only once more than a day has passed
 * since its last log. The clock behind that throttle is the system default clock unless the
 * package-level constructor supplies another.
 */
package io.velradex.onpremise.agents.infra.time.sync;

import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.slf4j.Logger;

public class TimeClockServiceHandler extends SLServiceProxy {
	
    private static final Logger LOG = LogFactory.getLogger(TimeClockServiceHandler.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    
    /**
     * 86400 seconds, the window within which a repeated error key is not logged again.
     */
    private static final int DAY_PERIOD_IN_SECONDS = 60 * 60 * 24;

    private Clock clock = Clock.systemDefaultZone();

    /**
     * Exception class names and status code strings share this one map, each mapped to the epoch
     * second it was last logged.
     */
    private final Map<String, Long> loggedExceptionTypes = new HashMap<>();

    private static final String ROOT = "/clock/sync";

    @Getter
    @Setter
    private boolean enabled = false;

    @Getter
    @Setter
    private int timeSyncIntervalSec = 1800;

    public TimeClockServiceHandler(String token, String server, String proxyConfig) {
		super(token, server, proxyConfig);
	}

    TimeClockServiceHandler(String token, String server, String proxyConfig, Clock clock) {
        super(token, server, proxyConfig);
        this.clock = clock;
    }

	@Override
	public String getTag() {
		return "TCS";
	}
	

    /**
     * GET /clock/sync
     * 
     * @return TimeSyncResponse object if successful, otherwise null
     */
    public TimeSyncResponse getTimeClockRequest(long currentTime) {

        LOG.debug("requesting time clock: [{}]", currentTime);


        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("time", "" + currentTime));

            // Every "/api" in the server value is removed before /clock/sync is appended. A server
            // ending in /api therefore yields the host root plus /clock/sync with a query such as
            // time=12345.
            String requestUrl = new URIBuilder(getServer().replace("/api", "") + ROOT).addParameters(nameValuePairs).build().toString();

            SLHttpResult<TimeSyncResponse> slResult = sendClockSyncRequest(
                    new SLHttpRequest<>(getTag(), requestUrl, TimeSyncResponse.class));

            if (slResult.isStatusCodeOk()) {
                return extractTimeSyncResponse(slResult);
            }
            else {
                // The status code as a string is the throttle key, so each distinct code is logged
                // at most once per day window.
                logErrorOnce("non OK response get from 'clock/sync'", "" + slResult.getStatusCode());
            }
        } catch (Exception e) {
            // Any exception ends here, including a URI syntax error from building the URL, and the
            // method then falls through to return null.
            logErrorOnce("failed to sent to 'clock/sync'", e);
        }

        return null;
    }
    
    /**
     * This is package-level, so a subclass in the same package can replace the send step while URL
     * building and status handling stay as they are.
     */
    SLHttpResult<TimeSyncResponse> sendClockSyncRequest(SLHttpRequest<TimeSyncResponse> clockSyncRequest){
        return getHttpClient().sendGetRetry(clockSyncRequest);
    }

    protected TimeSyncResponse extractTimeSyncResponse(SLHttpResult<TimeSyncResponse> slResult) {
        final TimeSyncResponse timeSyncResponse = slResult.getResponseObject();
        LOG.debug("Successful time clock sync against '{}', clock time: {}, offset: {}",
                "clock/sync",
                timeSyncResponse.getCurrentTime(),
                timeSyncResponse.getOffset());

        return timeSyncResponse;

    }

    private void logErrorOnce(String msg, Exception exception) {
        String exceptionType = exception.getClass().getName();
        Long lastLogTime = loggedExceptionTypes.get(exceptionType);
        // The first occurrence of a type finds no entry and counts as stale. Its time is then
        // recorded, so repeats within the next day are dropped.
        if (isLogStale(lastLogTime)) {
            LOG.error(msg, exception);
            CONSOLE_LOG.error(msg, exception);
            loggedExceptionTypes.put(exceptionType, clock.instant().getEpochSecond());
        }
    }

    private void logErrorOnce(String msg, String statusCode) {
        Long lastLogTime = loggedExceptionTypes.get(statusCode);
        if (isLogStale(lastLogTime)) {
            LOG.error(msg);
            CONSOLE_LOG.error(msg);
            loggedExceptionTypes.put(statusCode, clock.instant().getEpochSecond());
        }
    }

    private boolean isLogStale(Long lastLogTime) {
        // A null entry becomes 0, so a key never logged counts as stale once the clock is more
        // than a day past the epoch. For example, a last log at 1000 makes a call at 87400 not
        // stale, because 87400 < 87400 is false, while a call at 87401 is stale.
        long lastTimestamp = (lastLogTime == null) ? 0 : lastLogTime;
        long currentTime = clock.instant().getEpochSecond();
        return lastTimestamp + DAY_PERIOD_IN_SECONDS < currentTime;
    }
}
