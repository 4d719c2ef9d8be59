/*
 * Sends agent events and build-end notices to the event service, using the HTTP client inherited
 * from SLServiceProxy. Agent events go through a retrying POST. During that POST the process-wide
 * sl.httpMaxAttempts system property is replaced by the events-specific limit, and a finally block
 * puts it back, so the change lasts only for that one request. Build-end notices use a single POST
 * with no retry. Each outcome is logged to the console logger for plugin agents and to the class
 * logger for every other agent type.
 */
package io.velradex.onpremise.agentevents.engine;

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

import org.slf4j.Logger;

public class AgentEventServiceHandler extends SLServiceProxy implements AgentEventServiceProxy {
	public static final String ROOT = "/v3/agents";
	/**
	 * Both endpoints hang off ROOT, so a server value S gives the URLs S + "/v3/agents/buildend"
	 * and S + "/v3/agents/agent-events".
	 */
	public static final String BUILD_END_URL = ROOT + "/buildend";
	public static final String AGENT_EVENT_URL = ROOT + "/agent-events";

	private static final String RESULT_MSG_FMT = "%s event(s):[%s], agent:'%s'";
	
	/**
	 * Default attempt count for agent-event posts, passed as the fallback when reading
	 * sl.agentEventsMaxAttempts.
	 */
	private static int MAX_ATTEMPTS = 12;
	
	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	private static final Logger LOG = LogFactory.getLogger(AgentEventServiceHandler.class);
	
	/**
	 * Holds the sl.httpMaxAttempts value saved just before each override, so
	 * restoreMaxRetriesPropertyValue can write it back; -1 only until the first save.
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
		// Uses sendPostRequest rather than sendPostRetry, and does not catch exceptions from the
		// client; AgentEventsDispatcher.EndOfBuildSend catches them.
		SLHttpResult<Void> slResult = getHttpClient().sendPostRequest(new SLHttpRequest<>(getTag(), getServer() + BUILD_END_URL, requestData, Void.class));
		
		return slResult.isStatusCodeOk();
	}

	
	/** 
	 * Sends POST request to the event server.
	 * @param agentType
	 * @param requestData
	 * @return false on failure
	 */
	protected boolean postRequest(AgentType agentType, AgentEventRequest requestData) {
		String msg = String.format("sending event(s):[%s], agent:'%s' ...", requestData.toStringEventsCompact(), agentType);
		logDbgMsg(agentType, msg);
		
		// Max retry attempts are overridden for the duration of the request and restored afterwards.
		setMaxRetriesPropertyValue();
		
		// The override is set before the try, so the finally below restores it whether the post
		// succeeds, returns a non-OK status or throws.
		try {
			SLHttpResult<Void> slResult = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), getServer() + AGENT_EVENT_URL, requestData, Void.class));
			
			// A non-OK status is logged without an exception, while a thrown exception is logged
			// with it in the catch; both cases return false.
			if (slResult.isStatusCodeOk()) {
				logOkResult(agentType, requestData);
			}
			else {
				logErrorResult(agentType, requestData, null);
			}
			return slResult.isStatusCodeOk();
		}
		catch(Exception e) {
			logErrorResult(agentType, requestData, e);
			return false;
		}
		finally {
			restoreMaxRetriesPropertyValue();
		}
	}
	
	
	
	// protected parts
	
	protected void setMaxRetriesPropertyValue() {
		// The current value is saved before it is overwritten; with sl.agentEventsMaxAttempts
		// unset, MAX_ATTEMPTS is passed as the default and 12 is written.
		httpMaxAttemptsSysPropValue = SLHttpConfiguration.getMaxAttempts();
		
		int eventsMaxAttempts = SystemPropertiesHelper.getIntProperty("sl.agentEventsMaxAttempts", MAX_ATTEMPTS);

		SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", eventsMaxAttempts);
	}
	
	protected void restoreMaxRetriesPropertyValue() {
		// A saved value of Integer.MIN_VALUE makes the restore remove the property instead of
		// writing that number back.
		if (httpMaxAttemptsSysPropValue == Integer.MIN_VALUE) {
			System.clearProperty("sl.httpMaxAttempts");
		}
		else {
			SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", httpMaxAttemptsSysPropValue);
		}
	}
	
	protected void logOkResult(AgentType agentType, AgentEventRequest request) {
		String msg = String.format(RESULT_MSG_FMT, "sent successfully", request.toStringEventsCompact(), agentType);
		logDbgMsg(agentType, msg);
	}
	
	protected void logErrorResult(AgentType agentType, AgentEventRequest request, Exception e) {
		String msg = String.format(RESULT_MSG_FMT, "failed to sent", request.toStringEventsCompact(), agentType);

		if(e!=null) {
			logErrorMsg(agentType, msg, e);
		}
		else {
			logErrorMsg(agentType, msg);
		}
			
	}
	
	/**
	 * MavenPlugin, GradlePlugin and JenkinsPlugin log to the console; both logErrorMsg overloads
	 * follow the same split.
	 */
	protected void logDbgMsg(AgentType agentType, String msg){
		if(agentType.isPluginAgent()) {
			CONSOLE_LOG.debug(msg);
		}
		else {
			LOG.debug(msg);
		}
	}
	
	protected void logErrorMsg(AgentType agentType, String msg){
		if(agentType.isPluginAgent()) {
			CONSOLE_LOG.error(msg);
		}
		else {
			LOG.error(msg);
		}
	}
	
	protected void logErrorMsg(AgentType agentType, String msg, Exception e){
		if(agentType.isPluginAgent()) {
			CONSOLE_LOG.error(msg, e);
		}
		else {
			LOG.error(msg, e);
		}
	}
	
	@Override
	public String getTag() {
		// This tag goes into every SLHttpRequest this class builds.
		return "ES";
	}

	
	
}
