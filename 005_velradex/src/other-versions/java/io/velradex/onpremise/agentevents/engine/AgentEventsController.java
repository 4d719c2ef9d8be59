/*
 * Base for an agent's event reporting. A subclass supplies tool info and config properties, init
 * wires an events dispatcher and a time clock dispatcher, and the send methods turn agent activity
 * into timestamped events for the dispatcher. Every send method except sendEvent and
 * sendBuildEndEvent first checks time sync status, and each except sendBuildEndEvent drops its
 * event with a warning when no descriptor is set. Start and shutdown events go out as urgent,
 * while the rest are buffered. init must run before any send, since the dispatchers are only
 * created there, and stop ends both dispatchers.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.IAgentEventType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.TimeSyncStatus;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public abstract class AgentEventsController {
	
	/**
	 * A warning is sent once the recorded failures exceed this count, which is on the 51st failure
	 * when sendImmediately is false.
	 */
	private static final int NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE = 50;

	private static final Logger LOG = LogFactory.getLogger(AgentEventsController.class);
	
	private String agentId;
	private AgentDescriptor agentDescriptor;
	private AgentEventsDispatcher eventsDispatcher;
	protected TimeClockDispatcher timeClockDispatcher;
	/**
	 * Failed sync results recorded since the last warning, and only its size is read. A successful
	 * check does not clear it, so failures need not be consecutive to reach the threshold.
	 */
	private List<TimeSyncStatus> unsuccessfulTimeClockSyncs = new ArrayList<>();
	
	public AgentEventsController() {
		// The id is read at construction, before init, so both dispatchers created in init receive
		// it.
		agentId = AgentId.getAgentId();
	}

    public void stop() {
		sendShutdownEvent();
	}
    
    protected void init(AgentDescriptor agentDescriptor, String token, String server, String proxy)
    {
    	// The descriptor is stored before the events dispatcher is built, because that constructor
    	// reads this.agentDescriptor. A null descriptor is accepted, but every descriptor-gated
    	// send then drops its event.
    	setAgentDescriptor(agentDescriptor);
    	if (agentDescriptor != null) {
    		LOG.debug("setting sl-metadata after AgentDescriptor created: {} {} {}",
    				agentDescriptor.getAgentType(),agentDescriptor.getAgentVersion(),agentDescriptor.getBuildSessionId());
        	AgentIdentificationDataHolder.setAgentData(
        			agentDescriptor.getAgentType().toString(),
        			agentDescriptor.getAgentVersion(),
        			agentDescriptor.getBuildSessionId());
    	}
    	// Both dispatchers get the same token, server and proxy, each wrapped in its own service
    	// handler.
    	this.timeClockDispatcher = TimeClockDispatcher.getInstance(agentId, new TimeClockServiceHandler(token, server, proxy));
    	this.eventsDispatcher = new AgentEventsDispatcher(this.agentId, this.agentDescriptor, new AgentEventServiceHandler(token, server, proxy));
    }
    
    /**
     * Returns without recording anything when the time clock dispatcher is missing, not yet synced
     * or disabled. A null status counts as a failure stamped with the current time, and a
     * non-success status is kept as is. With sendImmediately true, one failure sends a
     * TimeSyncFailedWarning; otherwise the warning waits until the threshold is passed. The
     * warning is urgent but not shutdown, so it is flushed with zero delay.
     */
    public void verifyTimeClock(boolean sendImmediately)
    {
    	LOG.debug("Verify time clock ...");
    	
    	if (null == timeClockDispatcher || (!timeClockDispatcher.isSyncDone())) {
    		LOG.info("Time Clock Dispatcher is not initialized");
			return;
    	}
    	if (!timeClockDispatcher.isEnabled()) {
    		LOG.info("Time Clock Dispatcher is disabled");
			return;
    	}
    	
    	TimeSyncStatus timeSyncStatus = timeClockDispatcher.getTimeSyncStatus();
    	if (timeSyncStatus == null) {
    		LOG.warn("Time sync status is null");
    		unsuccessfulTimeClockSyncs.add(new TimeSyncStatus(System.currentTimeMillis(), 0L, false));
    		if (sendImmediately || unsuccessfulTimeClockSyncs.size() > NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE) {
    			eventsDispatcher.handleUrgentEvent(new StringDataEvents.TimeSyncFailedWarning(TimeClockDispatcher.createCockpitMessage("time timeSyncStatus is null")), false);
    			unsuccessfulTimeClockSyncs.clear();
    		}
    		return;
    	}
    	else if (!timeSyncStatus.isSuccess()) {
    		LOG.warn("Time sync status is not success");
    		unsuccessfulTimeClockSyncs.add(timeSyncStatus);
    		if (sendImmediately || unsuccessfulTimeClockSyncs.size() > NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE) {
    			eventsDispatcher.handleUrgentEvent(new StringDataEvents.TimeSyncFailedWarning(TimeClockDispatcher.createCockpitMessage("timeSyncStatus not success")), false);
    			unsuccessfulTimeClockSyncs.clear();
    		}
    	}
    }

    public void sendStartEvent() {
    	// Passing true makes any sync failure at startup report straight away instead of counting
    	// toward the threshold.
    	verifyTimeClock(true);
		if (isValidDescriptor(AgentEventCode.AGENT_STARTED)) {
    		AgentInputRequests.AgentStartRequest agentRequest = createAgentStartRequest();
			// The dispatcher treats start events as urgent and reschedules sending with zero delay
			// rather than waiting for the timer.
			eventsDispatcher.sendStartEvent(AgentEventsFactory.createAgentStartedEvent(agentRequest, timeClockDispatcher.getTimeClock()));
		}
	}
	public void sendShutdownEvent() {
		verifyTimeClock(true);
		if (isValidDescriptor(AgentEventCode.AGENT_SHUTDOWN)) {
			// Shutdown is sent synchronously by the dispatcher, so it goes out before the
			// scheduler is stopped below.
			eventsDispatcher.sendShutdownEvent(AgentEventsFactory.createAgentShutdownEvent(timeClockDispatcher.getTimeClock()));
		}
		// Both dispatchers stop even when the descriptor is null and no shutdown event was sent.
		eventsDispatcher.stop();
		timeClockDispatcher.stop();
	}
	public void sendMessage(AgentEventsController.NotifMsgLevel msgLevel, final String msg) {
		sendMessageEvent(msgLevel.getMsgEventCode(), msg);
	}

	public void sendSuperUserMessage(AgentEventsController.NotifMsgLevel msgLevel, final String msg) {
		sendMessageEvent(msgLevel.getSuperUserMsgEventCode(), msg);
	}

	public void sendSuperUserExceptionMessage(AgentEventsController.NotifMsgLevel notifMsgLevel, Class<?> scope, final String msg, Throwable e) {
		String scopeMsg = (scope != null) ? "class " + scope.getName() : "unknown scope";
		// For example, msg "load failed" with scope java.lang.String gives "load failed, exception
		// at class java.lang.String : " followed by the stack trace text. A null scope gives
		// "unknown scope" instead.
		String fullMsg = String.format("%s, exception at %s : %s", msg, scopeMsg, ExceptionStackTrace.toString(e));

		sendSuperUserMessage(notifMsgLevel, fullMsg);
		LOG.info(fullMsg);
	}

    public void sendMessageEvent(AgentEventCode eventCode, final String msg) {
    	// False here means failures are only counted and are reported once the threshold is
    	// passed.
    	verifyTimeClock(false);
		if (isValidDescriptor(eventCode)) {
			AgentInputRequests.AgentMessageRequest agentRequest = new AgentInputRequests.AgentMessageRequest(agentId, agentDescriptor, eventCode, msg);
			AgentEvent messageEvent = AgentEventsFactory.createAgentMessageEvent(agentRequest.getData(), timeClockDispatcher.getTimeClock());
			eventsDispatcher.addEvent(messageEvent);
			LOG.debug("{} event was added, local time: {}, event timestamp: {}", messageEvent.getClass(), System.currentTimeMillis(), messageEvent.getUtcTimestamp_ms());
		}
	}
    
    public void sendSimpleEvent(AgentEventCode eventCode) {
    	verifyTimeClock(false);
		if (isValidDescriptor(eventCode)) {
			AgentEvent event = AgentEventsFactory.createSimpleEvent(eventCode, timeClockDispatcher.getTimeClock());
			// The factory can return null for a code with no simple event class, and that case is
			// only logged.
			if (event != null) {
				eventsDispatcher.addEvent(AgentEventsFactory.createSimpleEvent(eventCode, timeClockDispatcher.getTimeClock()));
				LOG.debug("{} event was sent, local time: {}, event timestamp: {}", event.getClass(), System.currentTimeMillis(), event.getUtcTimestamp_ms());
			}
			else {
				LOG.info("{} was not sent - no relevant simple event class for this code", eventCode);
			}
		}
	}

	public void sendPingEvent() {
		verifyTimeClock(false);
		if (isValidDescriptor(AgentEventCode.AGENT_PING)) {
			AgentEvent pingEvent = AgentEventsFactory.createAgentPingEvent(agentDescriptor.getLabId(), timeClockDispatcher.getTimeClock());
			eventsDispatcher.addEvent(pingEvent);
			LOG.debug("{} event was added, local time: {}, event timestamp: {}", pingEvent.getClass(), System.currentTimeMillis(), pingEvent.getUtcTimestamp_ms());
		}	
	}

	public void sendConfigurationChangedEvent(SLAgentConfiguration configuration) {
		verifyTimeClock(false);
		if (isValidDescriptor(AgentEventCode.AGENT_CONFIG_CHANGED)) {
			AgentInputRequests.AgentConfigChangeRequest agentRequest = new AgentInputRequests.AgentConfigChangeRequest(agentId, agentDescriptor, configuration);
			AgentEvent configurationChangedEvent = AgentEventsFactory.createAgentConfigChangedEvent(agentRequest, timeClockDispatcher.getTimeClock());
			eventsDispatcher.addEvent(configurationChangedEvent);
			LOG.debug("{} event was added, local time: {}, event timestamp: {}", configurationChangedEvent.getClass(), System.currentTimeMillis(), configurationChangedEvent.getUtcTimestamp_ms());
		}
	}

	/**
	 * Unlike the other send methods, this one skips the time clock check and buffers the caller's
	 * event as given.
	 */
	public <T extends AgentEvent> void sendEvent(T event) {
		if (isValidDescriptor(event.getType())) {
			eventsDispatcher.addEvent(event);
		}
	}

	/**
	 * Bypasses both the buffer and the descriptor check, and returns false when the send fails or
	 * throws.
	 */
	public boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
		return eventsDispatcher.sendBuildEndEvent(endBuildRequest);
	}

	protected AgentInputRequests.AgentStartRequest createAgentStartRequest() {
		return new AgentInputRequests.AgentStartRequest(getAgentId(), agentDescriptor, getConfigProperties(), getToolInfo());
	}
	
	/**
	 * The event code only appears in the warning, so the result depends on the descriptor alone.
	 */
	protected boolean isValidDescriptor(IAgentEventType eventCode) {
		if (agentDescriptor == null) {
			LOG.warn("Agent descriptor is 'null', event {} cannot be sent ", eventCode);
			return false;
		}
		return true;
	}

	/**
	 * Subclass hooks that are read only when building the start request.
	 */
	public abstract AgentStartInfo.ToolInfo getToolInfo();

	public abstract Map<String, String> getConfigProperties();

	/**
	 * Each level carries a regular and a superuser event code: sendMessage uses the first and
	 * sendSuperUserMessage the second.
	 */
	public static enum NotifMsgLevel {
		ERROR(AgentEventCode.GENERIC_ERROR, AgentEventCode.GENERIC_ERROR_SUPERUSER),
		WARNING(AgentEventCode.GENERIC_WARNING, AgentEventCode.GENERIC_WARNING_SUPERUSER),
		INFO(AgentEventCode.GENERIC_MESSAGE, AgentEventCode.GENERIC_MESSAGE_SUPERUSER);

		@Getter
		private final AgentEventCode msgEventCode;
		@Getter
		private final AgentEventCode superUserMsgEventCode;

		NotifMsgLevel(AgentEventCode msgEventCode, AgentEventCode superUserMsgEventCode) {
			this.msgEventCode = msgEventCode;
			this.superUserMsgEventCode = superUserMsgEventCode;
		}
	}
}
