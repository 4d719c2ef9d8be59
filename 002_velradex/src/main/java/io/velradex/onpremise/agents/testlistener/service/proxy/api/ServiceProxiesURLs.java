/*
 * Relative paths of the agent service endpoints; the configuration proxy appends CONFIG_URL to the
 * server address and then adds the request segments.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.api;

public final class ServiceProxiesURLs {

    public static final String AGENT_EVENTS_URL = "/v2/agents/events/";
    public static final String CONFIG_URL = "/v2/config/";
    public static final String TEST_STATUS_URL = "/v2/test/status/";
    public static final String LOG_SUBMISSION_URL = "/v2/logsubmission/";
    public static final String FOOTPRINTS_URL = "/v5/agents/footprints";
}
