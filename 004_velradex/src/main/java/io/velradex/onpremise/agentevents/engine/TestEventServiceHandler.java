/*
 * Posts the test events of one test execution to the server's agent events endpoint, using the
 * retrying HTTP client from the SLServiceProxy base. sendTestEvents first lets the
 * TestExecutionInfo fill a TestEventsRequest, then attaches the event list and posts it. Any
 * failure is caught and reported as false instead of being thrown. An empty or null list returns
 * true without any network call.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.events.BaseEvent;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class TestEventServiceHandler extends SLServiceProxy {

    public static final String V1 = "v1";
    private static final String AGENT_EVENTS_URL = "/v2/agents/events/";
    private static final Logger LOG = LogFactory.getLogger(TestEventServiceHandler.class);

    public TestEventServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    /**
     * Sends the test events of a test execution; returns false if submitting failed.
     *
     * @param testEvents
     */
    public boolean sendTestEvents(TestExecutionInfo testExecutionInfo, List<BaseEvent> testEvents) {
        // Nothing to send counts as success, so callers need no special case for empty batches.
        if (testEvents == null || testEvents.size() == 0) {
            LOG.info("submitEvents: Nothing to send.");
            return true;
        }

        // The URL is the server value followed by the events path, so a server value S gives
        // S/v2/agents/events/.
        String serviceUrl = getServerUrl();
        TestEventsRequest requestData = createSubmitEventsRequest(testExecutionInfo, testEvents);

        try {
            LOG.info("[TO ES] - Submitting data. Sending '{}' test events", requestData.getEvents().size());
            SLHttpClient httpClient = getHttpClient();
            // The retry loop is driven by sendRequestRetry. This callback performs a single POST
            // per attempt and fetches the client again each time. The Void response type means any
            // reply body is ignored.
            httpClient.sendRequestRetry(new SLHttpRequest<>(getTag(), serviceUrl, requestData, Void.class), new SLHttpClient.RequestRetry<Void>() {
                @Override
                public SLHttpResult<Void> execute(SLHttpRequest<Void> slRequest) {
                    return getHttpClient().sendPostRequest(slRequest);
                }
            });
            LOG.info("[FROM ES] - Done submitting data.");
            return true;
        } catch (Throwable e) {
            LOG.error("Error submitting test events", e);
            return false;
        }
    }


    /**
     * The tag is passed into each SLHttpRequest built here.
     */
    @Override
    public String getTag() {
        return "ES";
    }

    private String getServerUrl() {
        return getServer() + AGENT_EVENTS_URL;
    }

    private TestEventsRequest createSubmitEventsRequest(TestExecutionInfo testExecutionInfo, List<BaseEvent> events) {
        TestEventsRequest request = new TestEventsRequest();
        // The execution info writes its own fields into the request before the events are
        // attached.
        testExecutionInfo.exportToTestEventsRequest(request);
        request.setEvents(events);
        return request;
    }
}
