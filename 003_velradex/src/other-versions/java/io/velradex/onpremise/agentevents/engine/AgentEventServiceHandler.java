/*
 * Sends agent lifecycle data to the server over the HTTP client inherited from SLServiceProxy:
 * batched agent events, a build-end event, module dependencies and cached-skipped notices for a
 * build session. Agent events go through postRequest. It temporarily swaps the JVM-wide
 * sl.httpMaxAttempts property for the events limit and restores it in a finally block, keeping the
 * prior value in an instance field between the two calls. Results are logged to the console for
 * plugin-run agent types and to the class logger otherwise.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventServiceProxy;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.BuildCachedRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.ModuleDependenciesRequest;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

import org.slf4j.Logger;

public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {
    /**
     * ROOT-based paths are appended straight to the server string; the plain segment constants
     * below are joined by UrlBuilder instead.
     */
    public static final String ROOT = "/v3/agents";
    public static final String BUILD_END_URL = ROOT + "/buildend";
    public static final String AGENT_EVENT_URL = ROOT + "/agent-events";

    public static final String V1 = "v1";
    public static final String AGENTS = "agents";
    public static final String BUILD_MAPPING = "buildmapping";
    public static final String MODULE_DEPENDENCIES = "module-dependencies";
    public static final String CACHED_SKIPPED = "cached-skipped";

    /**
     * Filled with an outcome phrase, the compact event list and the agent type, for example sent
     * successfully event(s):[...], agent:'X'.
     */
    private static final String RESULT_MSG_FMT = "%s event(s):[%s], agent:'%s'";

    // Default number of HTTP attempts when sending events
    private static int MAX_ATTEMPTS = 5;

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(AgentEventServiceHandler.class);

    /**
     * Holds the sl.httpMaxAttempts value saved by setMaxRetriesPropertyValue until
     * restoreMaxRetriesPropertyValue writes it back; it is -1 only until the first save.
     */
    private int httpMaxAttemptsSysPropValue = -1;

    public AgentEventServiceHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public boolean sendAgentEvents(AgentType agentType, AgentEventRequest eventsRequest) {
        return postRequest(agentType, eventsRequest);
    }

    @Override
    public boolean sendBuildEndEvent(EndBuildEventRequest requestData) {
        // A single POST with no retry and no catch, so a client exception reaches the caller
        // instead of turning into false.
        SLHttpResult<Void> slResult = getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), getServer() + BUILD_END_URL, requestData, Void.class));
        return slResult.isStatusCodeOk();
    }

    public boolean sendModuleDependencies(String buildSessionId, ModuleDependenciesRequest requestData) {
        String url = new UrlBuilder()
            .withHost(getServer())
            .withPath(V1, AGENTS, buildSessionId, MODULE_DEPENDENCIES)
            .build();

        // The anonymous callback supplies the POST that sendRequestRetry runs; any exception is
        // logged and reported as false.
        try {
            SLHttpResult<Void> slResult = getHttpClient().sendRequestRetry(new SLHttpRequest<>(getTag(), url, requestData, Void.class),
                new SLHttpClient.RequestRetryIgnore404<Void>() {
                    @Override
                    public SLHttpResult<Void> execute(SLHttpRequest request) {
                        return getHttpClient().sendPostRequest(request);
                    }
                });
            return slResult.isStatusCodeOk();
        } catch (Exception e) {
            CONSOLE_LOG.error("Sending module dependencies failed due to exception", e);
            return false;
        }

    }

    public CacheSkippedResult sendBuildCachedSkipped(String buildSessionId, String moduleName, BuildCachedRequest requestData) {
        // Path is v5/agents/buildmapping/<session>/<module>/cached-skipped under the server host.
        String url = new UrlBuilder()
            .withHost(getServer())
            .withPath("v5", AGENTS, BUILD_MAPPING, buildSessionId, moduleName, CACHED_SKIPPED)
            .build();

        try {
            SLHttpResult<Void> slResult = getHttpClient().sendRequestRetry(new SLHttpRequest<>(getTag(), url, requestData, Void.class),
                new SLHttpClient.RequestRetryIgnore404<Void>() {
                    @Override
                    public SLHttpResult<Void> execute(SLHttpRequest<Void> request) {
                        return getHttpClient().sendPostRequest(request);
                    }
                });

            // The raw status code, not isStatusCodeOk, decides the result, so a 404 can be told
            // apart from other failures.
            return createCacheSkippedResult(slResult.getStatusCode());
        } catch (Exception e) {
            CONSOLE_LOG.error("Sending build cached skipped for module '{}' failed due to exception", moduleName, e);
            return CacheSkippedResult.ERROR;
        }
    }

    private CacheSkippedResult createCacheSkippedResult(int statusCode) {
        // 404 is tested first and asks for a resend; for example, 204 gives SUCCESS, while 302 or
        // 500 give ERROR.
        if (statusCode == 404) {
            return CacheSkippedResult.REQUIRE_RESEND;
        }

        if (statusCode >= 200 && statusCode < 300) {
            return CacheSkippedResult.SUCCESS;
        }

        return CacheSkippedResult.ERROR;
    }

    protected boolean postRequest(AgentType agentType, AgentEventRequest requestData) {
        // Logged at debug before the property swap, so it appears even if sending then fails.
        logDbgMsg(agentType, String.format("sending event(s):[%s], agent:'%s' ...", requestData.toStringEventsCompact(), agentType));

        // The property is set before sending and undone in the finally block on every path,
        // including exceptions, so the changed value does not outlive this call.
        setMaxRetriesPropertyValue();

        try {
            SLHttpResult<Void> slResult = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), getServer() + AGENT_EVENT_URL, requestData, Void.class));

            if (slResult.isStatusCodeOk()) {
                logOkResult(agentType, requestData);
            } else {
                logErrorResult(agentType, requestData, null);
            }

            return slResult.isStatusCodeOk();
        } catch (HttpExceptions.SLHttpException slHttpException) {
            logErrorResult(agentType, requestData, slHttpException);
            getHttpClient().setSendingDisabled(true);
            return false;
        } catch (Exception e) {
            logErrorResult(agentType, requestData, e);
            return false;
        } finally {
            restoreMaxRetriesPropertyValue();
        }
    }

    protected void setMaxRetriesPropertyValue() {
        // Saves the current configured attempts, then writes sl.agentEventsMaxAttempts into
        // sl.httpMaxAttempts; with sl.agentEventsMaxAttempts unset, MAX_ATTEMPTS (5) is written.
        this.httpMaxAttemptsSysPropValue = SLHttpConfiguration.getMaxAttempts();
        int eventsMaxAttempts = SystemPropertiesHelper.getIntProperty("sl.agentEventsMaxAttempts", MAX_ATTEMPTS);
        SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", eventsMaxAttempts);
    }

    protected void restoreMaxRetriesPropertyValue() {
        // A saved value of Integer.MIN_VALUE clears the property instead of writing it back; any
        // other saved value is restored as is.
        if (this.httpMaxAttemptsSysPropValue == Integer.MIN_VALUE) {
            System.clearProperty("sl.httpMaxAttempts");
        } else {
            SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", this.httpMaxAttemptsSysPropValue);
        }
    }

    protected void logOkResult(AgentType agentType, AgentEventRequest request) {
        String msg = String.format(RESULT_MSG_FMT, "sent successfully", request.toStringEventsCompact(), agentType);
        logDbgMsg(agentType, msg);
    }

    /**
     * A null exception means the server answered with a non-OK status, which is logged without a
     * stack trace.
     */
    protected void logErrorResult(AgentType agentType, AgentEventRequest request, Exception e) {
        String msg = String.format(RESULT_MSG_FMT, "failed to sent", request.toStringEventsCompact(), agentType);
        if (e != null) {
            logErrorMsg(agentType, msg, e);
        } else {
            logErrorMsg(agentType, msg);
        }
    }

    protected void logDbgMsg(AgentType agentType, String msg) {
        // If an agent type that runs by a build plugin, send output to console
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.debug(msg);
        } else {
            LOG.debug(msg);
        }
    }

    protected void logErrorMsg(AgentType agentType, String msg) {
        // If an agent type that runs by a build plugin, send output to console
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg);
        } else {
            LOG.error(msg);
        }
    }

    protected void logErrorMsg(AgentType agentType, String msg, Exception e) {
        // If an agent type that runs by a build plugin, send output to console
        if (agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg, e);
        } else {
            LOG.error(msg, e);
        }
    }

    /**
     * Passed as the tag of every SLHttpRequest built in this class.
     */
    @Override
    public String getTag() {
        return "ES";
    }
}
