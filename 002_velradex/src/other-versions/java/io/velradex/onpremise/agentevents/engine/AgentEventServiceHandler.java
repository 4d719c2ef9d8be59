/*
 * Posts agent events and build-end events to the server paths below through the HTTP client
 * inherited from SLServiceProxy. Agent events go through the client's retry request. For the
 * length of that send, the JVM-wide sl.httpMaxAttempts system property is replaced with an
 * events-specific attempt count and restored in a finally block. Results are logged to the console
 * logger for plugin agents and to the class logger otherwise.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventServiceProxy;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {

  public static final String ROOT      = "/v3/agents";
  public static final String BUILD_END_URL = ROOT + "/buildend";
  public static final String AGENT_EVENT_URL = ROOT + "/agent-events";

  private static final String RESULT_MSG_FMT = "%s event(s):[%s], agent:'%s'";

  /**
   * Fallback attempt count for event posting, used when sl.agentEventsMaxAttempts is not set.
   */
  private static int MAX_ATTEMPTS = 12;

  private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
  private static final Logger LOG = LogFactory.getLogger(AgentEventServiceHandler.class);

  /**
   * Holds the value of sl.httpMaxAttempts saved by setMaxRetriesPropertyValue so that restore can
   * put it back. Integer.MIN_VALUE makes restore clear the property instead.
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
    // Sends a single POST without the retry wrapper. Any status other than OK gives false, and an
    // exception from the client is not caught here.
    SLHttpResult<Void> slResult =
        getHttpClient().sendPostRequest(getServer() + BUILD_END_URL, requestData, Void.class);
    return slResult.isStatusCodeOk();
  }

  protected boolean postRequest(AgentType agentType, AgentEventRequest request) {
    logInfoMsg(agentType, String.format("sending event(s):[%s], agent:'%s' ...",
        request.toStringEventsCompact(), agentType));

    // the shared http attempts property is temporarily overridden for event sending
    setMaxRetriesPropertyValue();
    // The finally block restores the property even when the client throws. An exception is logged
    // with its cause and turned into false rather than propagated.
    try {
      SLHttpResult<Void> slResult =
          getHttpClient().sendRetryRequest(
              new SLHttpClient.RetriableRequest<Void>() {

                @Override
                public SLHttpResult<Void> execute(String url, Object requestData, Class<Void> responseClass) {
                  return getHttpClient().sendPostRequest(url, requestData, Void.class);
                }
              },
            request,
            getServer() + AGENT_EVENT_URL, Void.class);

      if (slResult.isStatusCodeOk()) {
        logOkResult(agentType, request);
      } else {
        logErrorResult(agentType, request, null);
      }
      return slResult.isStatusCodeOk();
    } catch (Exception e) {
      logErrorResult(agentType, request, e);
      return false;
    } finally {
      restoreMaxRetriesPropertyValue();
    }
  }

  protected void setMaxRetriesPropertyValue() {
    // The current value must be saved before it is overwritten. Example: if sl.httpMaxAttempts is
    // 3 and sl.agentEventsMaxAttempts is unset, it reads 12 during the send and 3 again
    // afterwards.
    httpMaxAttemptsSysPropValue = SystemPropertiesHelper.getIntProperty("sl.httpMaxAttempts");
    int eventsMaxAttempts = SystemPropertiesHelper.getIntProperty("sl" + '.' + "agentEventsMaxAttempts",
        MAX_ATTEMPTS);
    SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", eventsMaxAttempts);
  }

  protected void restoreMaxRetriesPropertyValue() {
    // Integer.MIN_VALUE is taken as having no earlier value, so the property is removed rather
    // than set.
    if (httpMaxAttemptsSysPropValue == Integer.MIN_VALUE) {
      System.clearProperty("sl.httpMaxAttempts");
    } else {
      SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", httpMaxAttemptsSysPropValue);
    }
  }

  protected void logOkResult(AgentType agentType, AgentEventRequest request) {
    String msg = String.format(RESULT_MSG_FMT, "sent successfully", request.toStringEventsCompact(), agentType);
    logInfoMsg(agentType, msg);
  }

  protected void logErrorResult(AgentType agentType, AgentEventRequest request, Exception e) {
    String msg =
        String.format(RESULT_MSG_FMT, "failed to sent", request.toStringEventsCompact(), agentType);
    if (e != null) {
      logErrorMsg(agentType, msg, e);
    } else {
      logErrorMsg(agentType, msg);
    }
  }

  protected void logInfoMsg(AgentType agentType, String msg) {
    if (agentType.isPluginAgent()) {
      CONSOLE_LOG.info(msg);
    } else {
      LOG.info(msg);
    }
  }

  protected void logErrorMsg(AgentType agentType, String msg) {
    if (agentType.isPluginAgent()) {
      CONSOLE_LOG.error(msg);
    } else {
      LOG.error(msg);
    }
  }

  protected void logErrorMsg(AgentType agentType, String msg, Exception e) {
    if (agentType.isPluginAgent()) {
      CONSOLE_LOG.error(msg, e);
    } else {
      LOG.error(msg, e);
    }
  }

  @Override
  public String getTag() {
    return "ES";
  }

}
