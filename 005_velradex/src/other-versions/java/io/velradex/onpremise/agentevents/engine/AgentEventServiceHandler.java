/*
 * Sends agent event batches and build-end notices as HTTP POSTs to the server's /v3/agents
 * endpoints, using the inherited HTTP client, server address and token. Event batches go through
 * the client's retrying POST. For the duration of that call, the sl.httpMaxAttempts system
 * property is swapped to an events-specific attempt count and then restored. Build-end notices get
 * a single POST. Success is returned as a boolean taken from the status code. Outcomes are logged
 * to a console logger for plugin agents, or to the class logger otherwise.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventServiceProxy;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {

    public static final String ROOT                         = "/v3/agents";
    public static final String BUILD_END_URL                = ROOT + "/buildend";
    public static final String AGENT_EVENT_URL              = ROOT + "/agent-events";

    /**
     * Filled with an outcome phrase, the compact event list and the agent type.
     */
    private static final String RESULT_MSG_FMT = "%s event(s):[%s], agent:'%s'";

    /**
     * Attempt count used for event posts when the sl.agentEventsMaxAttempts system property is not
     * set.
     */
    private static int MAX_ATTEMPTS = 12;

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(AgentEventServiceHandler.class);

    /**
     * Holds the attempt value read before each event post so it can be written back afterwards;
     * overwritten on every postRequest call.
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
        // a single attempt for this call, without retries
        SLHttpResult<Void> slResult = getHttpClient()
                .sendPostRequest(new SLHttpRequest<>(getTag(), getServer() + BUILD_END_URL, requestData, Void.class));
        // Returns false on a non-OK status; unlike postRequest, exceptions from the client are not
        // caught here and reach the caller.
        return slResult.isStatusCodeOk();
    }

    /**
     * Returns false both for a non-OK status and for any exception thrown while sending, so the
     * exception never reaches the caller; the finally block restores the attempt property in every
     * case.
     */
    protected boolean postRequest(AgentType agentType, AgentEventRequest requestData) {
        logDbgMsg(agentType, String.format("sending event(s):[%s], agent:'%s' ...", requestData.toStringEventsCompact(), agentType));

        // need to reflect to the underlying SLHttpClient instance some specific agent configuration
        setMaxRetriesPropertyValue();

        try {
            SLHttpResult<Void> slResult = getHttpClient()
                    .sendPostRetry(new SLHttpRequest<>(getTag(), getServer() + AGENT_EVENT_URL, requestData, Void.class));

            if (slResult.isStatusCodeOk()) {
                logOkResult(agentType, requestData);
            } else {
                logErrorResult(agentType, requestData, null);
            }
            return slResult.isStatusCodeOk();
        } catch (Exception e) {
            logErrorResult(agentType, requestData, e);
            return false;
        } finally {
            restoreMaxRetriesPropertyValue();
        }

    }


    protected void setMaxRetriesPropertyValue(){
        httpMaxAttemptsSysPropValue = SLHttpConfiguration.getMaxAttempts();
        // For example, with sl.agentEventsMaxAttempts unset, sl.httpMaxAttempts becomes 12 until
        // the restore step runs.
        int eventsMaxAttempts = SystemPropertiesHelper.getIntProperty("sl.agentEventsMaxAttempts", MAX_ATTEMPTS);
        SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", eventsMaxAttempts);
    }

    protected void restoreMaxRetriesPropertyValue(){
        // A saved value of Integer.MIN_VALUE clears the property rather than writing that number
        // back.
        if(httpMaxAttemptsSysPropValue == Integer.MIN_VALUE){
            System.clearProperty("sl.httpMaxAttempts");
        }
        else{
            SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", httpMaxAttemptsSysPropValue);
        }
    }

    protected void logOkResult(AgentType agentType, AgentEventRequest request){
        String msg = String.format(RESULT_MSG_FMT, "sent successfully", request.toStringEventsCompact(), agentType);
        logDbgMsg(agentType, msg);
    }

    /**
     * Uses the overload that logs the stack trace only when an exception was caught; a non-OK
     * status passes null and logs the message alone.
     */
    protected void logErrorResult(AgentType agentType, AgentEventRequest request, Exception e){
        String msg = String.format(RESULT_MSG_FMT, "failed to sent", request.toStringEventsCompact(), agentType);
        if(e != null) {
            logErrorMsg(agentType, msg, e);
        }
        else {
            logErrorMsg(agentType, msg);
        }
    }

    protected void logDbgMsg(AgentType agentType, String msg){
        // Plugin agents log through the console logger, all other agent types through the class
        // logger; the error methods below follow the same split.
        if(agentType.isPluginAgent()) {
            CONSOLE_LOG.debug(msg);
        }
        else{
            LOG.debug(msg);
        }
    }

    protected void logErrorMsg(AgentType agentType, String msg){
        if(agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg);
        }
        else{
            LOG.error(msg);
        }
    }

    protected void logErrorMsg(AgentType agentType, String msg, Exception e){
        if(agentType.isPluginAgent()) {
            CONSOLE_LOG.error(msg, e);
        }
        else{
            LOG.error(msg, e);
        }
    }


    @Override
    public String getTag() {
        // Passed as the tag of every request this handler builds.
        return "ES";
    }

}
