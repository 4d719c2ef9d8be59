/*
 * Abstract base that turns agent lifecycle, message, ping, config and build-end notifications into
 * events and hands them to an AgentEventsDispatcher. Subclasses supply the tool info and config
 * properties for the start event. init must run first: it stores the descriptor and creates the
 * dispatcher that every send method calls. Each send method except sendBuildEndEvent first checks
 * isValidDescriptor and, when no descriptor is set, drops the event with a warning log. Start and
 * shutdown go through the dispatcher's urgent path, build-end is sent directly, and everything
 * else is buffered for the dispatcher's periodic flush.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentConfigChangeRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentMessageRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo.ToolInfo;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;

@Data
public abstract class AgentEventsController
{
	private static final Logger LOG = LogFactory.getLogger(AgentEventsController.class);

	private String agentId;
	private AgentDescriptor agentDescriptor;
	private AgentEventsDispatcher eventsDispatcher;

	public AgentEventsController()
	{
		// The id is read from AgentId at construction, so it is fixed before init and reused in
		// every request and in the dispatcher.
		this.agentId = AgentId.getAgentId();
	}

	public void stop()
	{
		sendShutdownEvent();
	}

	protected void init(AgentDescriptor agentDescriptor, String token, String server, String proxy) {
		setAgentDescriptor(agentDescriptor);
		// A new dispatcher is created on each call, bound to this controller's agent id and the
		// given descriptor, and replaces any earlier one.
		this.eventsDispatcher = new AgentEventsDispatcher(agentId, agentDescriptor);
		this.eventsDispatcher.init(token, server, proxy);
	}

	public void sendStartEvent()
	{
		// The start request pulls getConfigProperties and getToolInfo from the subclass; the
		// dispatcher takes the urgent non-shutdown path, so the event is flushed right away with
		// anything already buffered.
		if (isValidDescriptor(AgentEventCode.AGENT_STARTED)) {
			AgentStartRequest agentRequest = createAgentStartRequest();
			this.eventsDispatcher.sendStartEvent(AgentEventsFactory.createAgentStartedEvent(agentRequest));
		}
	}

	public void sendShutdownEvent()
	{
		// The dispatcher flushes the shutdown event synchronously on this thread; the dispatcher
		// is stopped afterwards even when the descriptor is missing and no event was sent.
		if (isValidDescriptor(AgentEventCode.AGENT_SHUTDOWN)) {
			this.eventsDispatcher.sendShutdownEvent(AgentEventsFactory.createAgentShutdownEvent());
		}
		// Stopping comes last because once stopped the dispatcher no longer starts its timer for
		// later events.
		this.eventsDispatcher.stop();
	}

	public void sendMessage(NotifMsgLevel msgLevel, String msg) {
		// Example: sendMessage(WARNING, msg) sends GENERIC_WARNING, while
		// sendSuperUserMessage(WARNING, msg) sends GENERIC_WARNING_SUPERUSER.
		sendMessageEvent(msgLevel.getMsgEventCode(), msg);
	}

	public void sendSuperUserMessage(NotifMsgLevel msgLevel, String msg) {
		sendMessageEvent(msgLevel.getSuperUserMsgEventCode(), msg);
	}

	public void sendMessageEvent(AgentEventCode eventCode, String msg)
	{
		if (isValidDescriptor(eventCode)) {
			AgentMessageRequest agentRequest = new AgentMessageRequest(agentId, agentDescriptor, eventCode, msg);
			// The factory picks the concrete event class from eventCode; the event is buffered and
			// goes out on the next timer flush.
			this.eventsDispatcher.addEvent(AgentEventsFactory.createAgentMessageEvent(agentRequest.getData()));
		}
	}

	public void sendSimpleEvent(AgentEventCode eventCode) {
		if (isValidDescriptor(eventCode)) {
			AgentEvent event = AgentEventsFactory.createSimpleEvent(eventCode);
			// Codes outside the factory's simple-event set yield null, so for them only a log line
			// is written.
			if (event != null) {
				this.eventsDispatcher.addEvent(AgentEventsFactory.createSimpleEvent(eventCode));
				LOG.info("{} event was sent", eventCode);
			} else {
				LOG.info("{} was not sent - no relevant simple event class for this code", eventCode);
			}
		}
	}

	public void sendPingEvent() {
		if (isValidDescriptor(AgentEventCode.AGENT_PING)) {
			// The ping carries the descriptor's lab id.
			this.eventsDispatcher.addEvent(AgentEventsFactory.createAgentPingEvent(agentDescriptor.getLabId()));
		}
	}

	public void sendConfigurationChangedEvent(SLAgentConfiguration configuration)
	{
		if (isValidDescriptor(AgentEventCode.AGENT_CONFIG_CHANGED)) {
			AgentConfigChangeRequest agentRequest = new AgentConfigChangeRequest(agentId, agentDescriptor, configuration);
			this.eventsDispatcher.addEvent(AgentEventsFactory.createAgentConfigChangedEvent(agentRequest));
		}
	}

	public boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
		// Skips the descriptor check and the buffer; the result is the dispatcher's synchronous
		// send outcome, false if the send threw.
		return this.eventsDispatcher.sendBuildEndEvent(endBuildRequest);
	}

	protected AgentStartRequest createAgentStartRequest()
	{
		return new AgentStartRequest(getAgentId(), agentDescriptor, getConfigProperties(), getToolInfo());
	}

	protected boolean isValidDescriptor(AgentEventCode eventCode)
	{
		// Only the descriptor's presence is checked; eventCode is used just for the log message.
		if (agentDescriptor == null) {
			LOG.warn("Agent descriptor is 'null', event {} cannot be sent ", eventCode);
			return false;
		}

		return true;
	}

	/**
	 * Supplied by subclasses and read only when the start request is built.
	 */
	public abstract ToolInfo getToolInfo();

	public abstract Map<String, String> getConfigProperties();

	@Getter
	public enum NotifMsgLevel
	{
		ERROR(AgentEventCode.GENERIC_ERROR, AgentEventCode.GENERIC_ERROR_SUPERUSER),
		WARNING(AgentEventCode.GENERIC_WARNING, AgentEventCode.GENERIC_WARNING_SUPERUSER),
		INFO(AgentEventCode.GENERIC_MESSAGE, AgentEventCode.GENERIC_MESSAGE_SUPERUSER);

		private AgentEventCode msgEventCode;
		private AgentEventCode superUserMsgEventCode;

		NotifMsgLevel(AgentEventCode msgEventCode, AgentEventCode superUserMsgEventCode) {
			this.msgEventCode = msgEventCode;
			this.superUserMsgEventCode = superUserMsgEventCode;
		}
	}


}
