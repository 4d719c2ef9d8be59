/*
 * Builds agent lifecycle, message, ping and configuration events and hands them to an events
 * dispatcher, checking time-clock sync status before most sends. init stores the descriptor and
 * creates both the time-clock dispatcher and the events dispatcher from the same token, server and
 * proxy. The send methods and stop use those dispatchers, so init has to run first. Failed sync
 * statuses build up in a list kept across calls. Subclasses supply the tool info and configuration
 * properties that go into the start request.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.EndBuildEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.IAgentEventType;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationData;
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
import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
public abstract class AgentEventsController {

	/**
	 * verifyTimeClock compares with "greater than", so without sendImmediately the warning goes
	 * out on the 51st stored failure, not the 50th.
	 */
	private static final int NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE = 50;
	private static final Logger LOG = LogFactory.getLogger(AgentEventsController.class);
	
	private String agentId;
	private AgentDescriptor agentDescriptor;
	private AgentEventsDispatcher eventsDispatcher;
	protected TimeClockDispatcher timeClockDispatcher;

	/**
	 * Holds failed sync results across verifyTimeClock calls and is cleared only after a warning
	 * is dispatched, so otherwise it keeps growing.
	 */
	private List<TimeSyncStatus> unsuccessfulTimeClockSyncs = new ArrayList<TimeSyncStatus>();

	/**
	 * The agent id is fixed at construction, so the same id is later passed to both dispatchers
	 * and to every request built here.
	 */
	public AgentEventsController() {
		agentId = AgentId.getAgentId();
	}

	public void stop() {
		sendShutdownEvent();
	}
	
	protected void init(AgentDescriptor agentDescriptor, String token, String server, String proxy) {
		// The descriptor is stored even when null; isValidDescriptor then blocks every event that
		// checks it.
		setAgentDescriptor(agentDescriptor);
		
		if (agentDescriptor != null) {
			// set agent identification data
			setAgentIdentificationDataFromAgentDescriptor(agentDescriptor);
		}
		
		timeClockDispatcher = TimeClockDispatcher.getInstance(agentId,
				new TimeClockServiceHandler(token, server, proxy));
		
		eventsDispatcher = new AgentEventsDispatcher(agentId,
				agentDescriptor,
				new AgentEventServiceHandler(token,server, proxy));
	}

	/**
	 * Agent type is turned into a string only when present, otherwise null is passed; the test
	 * project and PR ids come from the "sl.testProjectId" and "sl.prId" system properties rather
	 * than the descriptor.
	 */
	private void setAgentIdentificationDataFromAgentDescriptor(AgentDescriptor agentDescriptor) {
		AgentIdentificationData agentIdentificationData = new AgentIdentificationData(
				agentDescriptor.getAgentType() != null ? agentDescriptor.getAgentType().toString() : null,
				agentDescriptor.getAgentVersion(),
				agentDescriptor.getLabId(),
				agentDescriptor.getAppName(),
				agentDescriptor.getBranchName(),
				agentDescriptor.getBuildName(),
				agentDescriptor.getBuildSessionId(),
				SystemPropertiesHelper.getProperty("sl.testProjectId"),
				SystemPropertiesHelper.getProperty("sl.prId"));

		LOG.debug("setting sl-metadata after AgentDescriptor created: {}", agentIdentificationData);
		AgentIdentificationDataHolder.setAgentIdentificationData(agentIdentificationData);
	}

	/**
	 * Does nothing if the dispatcher is missing, sync has not finished (both logged as "not
	 * initialized"), or the dispatcher is disabled. A null status is recorded as a failure stamped
	 * with the current time, and a non-success status is recorded as is. The warning is sent when
	 * sendImmediately is true or the list has grown past the threshold. For example, with
	 * sendImmediately false, 50 failures build up silently, and the 51st triggers one warning and
	 * empties the list.
	 */
	public void verifyTimeClock(boolean sendImmediately) {
		LOG.debug("Verify time clock ...");
		if (null == timeClockDispatcher || !timeClockDispatcher.isSyncDone()) {
			LOG.info("Time Clock Dispatcher is not initialized");
			return;
		}
		else if (!timeClockDispatcher.isEnabled()) {
			LOG.info("Time Clock Dispatcher is disabled");
			return;
		}

		TimeSyncStatus timeSyncStatus = timeClockDispatcher.getTimeSyncStatus();
		if (timeSyncStatus == null) {
			LOG.warn("Time sync status is null");
			unsuccessfulTimeClockSyncs.add(new TimeSyncStatus(System.currentTimeMillis(), 0L, false));
			if (sendImmediately || unsuccessfulTimeClockSyncs.size() > NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE) {
				eventsDispatcher.handleUrgentEvent(
						new StringDataEvents.TimeSyncFailedWarning(
								TimeClockDispatcher.createCockpitMessage("time timeSyncStatus is null")), false);
				unsuccessfulTimeClockSyncs.clear();
			}
		} else if (!timeSyncStatus.isSuccess()) {
			LOG.warn("Time sync status is not success");
			unsuccessfulTimeClockSyncs.add(timeSyncStatus);
			if (sendImmediately || unsuccessfulTimeClockSyncs.size() > NUM_UNSUCCESSFUL_TIME_CLOC_SYNC_BEFORE_SENDING_MESSAGE) {
				eventsDispatcher.handleUrgentEvent(
						new StringDataEvents.TimeSyncFailedWarning(
								TimeClockDispatcher.createCockpitMessage("timeSyncStatus not success")), false);
				unsuccessfulTimeClockSyncs.clear();
			}
		}

	}

	/**
	 * Passes true to verifyTimeClock, so a single sync failure at startup is reported at once
	 * instead of waiting for the threshold.
	 */
	public void sendStartEvent() {
		verifyTimeClock(true);
		if (isValidDescriptor(AgentEventCode.AGENT_STARTED)) {
			AgentInputRequests.AgentStartRequest agentRequest = createAgentStartRequest();
			eventsDispatcher.sendStartEvent(
					AgentEventsFactory.createAgentStartedEvent(agentRequest, timeClockDispatcher.getTimeClock()));
		}
	}

	/**
	 * Only the shutdown event depends on the descriptor; both dispatchers are stopped in every
	 * case, after the event has been handed over.
	 */
	public void sendShutdownEvent() {
		verifyTimeClock(true);
		if (isValidDescriptor(AgentEventCode.AGENT_SHUTDOWN)) {
			eventsDispatcher.sendShutdownEvent(
					AgentEventsFactory.createAgentShutdownEvent(agentDescriptor.getLabId(),
							agentDescriptor.isMultiComponentAgent(),
							timeClockDispatcher.getTimeClock()));
		}
		// Stopping happens after sendShutdownEvent so the shutdown event reaches the dispatcher
		// before it stops.
		eventsDispatcher.stop();
		timeClockDispatcher.stop();
	}

	public void sendMessage(NotifMsgLevel msgLevel, String msg) {
		sendMessageEvent(msgLevel.getMsgEventCode(), msg);
	}

	public void sendSuperUserMessage(NotifMsgLevel msgLevel, String msg) {
		sendMessageEvent(msgLevel.getSuperUserMsgEventCode(), msg);
	}

	/**
	 * Combines the message, scope and stack trace. For example, "load failed" with scope com.x.Foo
	 * gives "load failed, exception at class com.x.Foo : <trace>", and a null scope gives "unknown
	 * scope". The text is also logged locally.
	 */
	public void sendSuperUserExceptionMessage(NotifMsgLevel notifMsgLevel,
			Class<?> scope,
			String msg,
			Throwable e) {
		String scopeMsg = (scope != null ? "class " + scope.getName() : "unknown scope");
		String fullMsg = String.format("%s, exception at %s : %s", msg, scopeMsg, ExceptionStackTrace.toString(e));
		sendSuperUserMessage(notifMsgLevel, fullMsg);

		LOG.info(fullMsg);
	}

	/**
	 * Uses verifyTimeClock(false), so failures are counted toward the threshold. The message event
	 * is queued with addEvent rather than sent directly like the start event.
	 */
	public void sendMessageEvent(AgentEventCode eventCode, String msg) {
		verifyTimeClock(false);

		if (isValidDescriptor(eventCode)) {
			AgentInputRequests.AgentMessageRequest agentRequest = new AgentInputRequests.AgentMessageRequest(agentId,
					agentDescriptor, eventCode, msg);

			AgentEvent messageEvent = AgentEventsFactory.createAgentMessageEvent(agentRequest.getData(),
					timeClockDispatcher.getTimeClock());

			eventsDispatcher.addEvent(messageEvent);

			LOG.debug("{} event was added, local time: {}, event timestamp: {}",
					messageEvent.getClass(), System.currentTimeMillis(), messageEvent.getUtcTimestamp_ms());
		}
	}

	public void sendSimpleEvent(AgentEventCode eventCode) {
		verifyTimeClock(false);

		if (isValidDescriptor(eventCode)) {
			// The factory returns null for codes with no matching simple event class; in that case
			// nothing is queued and only an info line is logged.
			AgentEvent event = AgentEventsFactory.createSimpleEvent(eventCode,
					timeClockDispatcher.getTimeClock());

			if (event != null) {
				eventsDispatcher.addEvent(event);
				LOG.debug("{} event was sent, local time: {}, event timestamp: {}",
						event.getClass(), System.currentTimeMillis(), event.getUtcTimestamp_ms());
			}
			else {
				LOG.info("{} was not sent - no relevant simple event class for this code", eventCode);
			}
		}
	}

	/**
	 * Same flow as the single-argument overload, but the event also carries a virtual agent id and
	 * build session id.
	 */
	public void sendSimpleEvent(AgentEventCode eventCode, String virtualAgentId, String virtualAgentBuildSessionId) {
		verifyTimeClock(false);

		if (isValidDescriptor(eventCode)) {
			AgentEvent event = AgentEventsFactory.createSimpleEvent(eventCode,
					virtualAgentId, virtualAgentBuildSessionId, timeClockDispatcher.getTimeClock());

			if (event != null) {
				eventsDispatcher.addEvent(event);
				LOG.debug("{} event was sent, local time: {}, event timestamp: {}",
						event.getClass(), System.currentTimeMillis(), event.getUtcTimestamp_ms());
			}
			else {
				LOG.info("{} was not sent - no relevant simple event class for this code", eventCode);
			}
		}
	}

	public void sendPingEvent() {
		verifyTimeClock(false);

		if (isValidDescriptor(AgentEventCode.AGENT_PING)) {
			AgentEvent pingEvent = AgentEventsFactory.createAgentPingEvent(agentDescriptor.getLabId(),
					agentDescriptor.isMultiComponentAgent(),
					timeClockDispatcher.getTimeClock());
			eventsDispatcher.addEvent(pingEvent);

			LOG.debug("{} event was added, local time: {}, event timestamp: {}",
					pingEvent.getClass(), System.currentTimeMillis(), pingEvent.getUtcTimestamp_ms());
		}
	}

	public void sendConfigurationChangedEvent(SLAgentConfiguration configuration) {
		verifyTimeClock(false);

		if (isValidDescriptor(AgentEventCode.AGENT_CONFIG_CHANGED)) {
			AgentInputRequests.AgentConfigChangeRequest agentRequest = new AgentInputRequests.AgentConfigChangeRequest(
					agentId, agentDescriptor, configuration);

			AgentEvent configurationChangedEvent = AgentEventsFactory.createAgentConfigChangedEvent(agentRequest,
					timeClockDispatcher.getTimeClock());
			eventsDispatcher.addEvent(configurationChangedEvent);

			LOG.debug("{} event was added, local time: {}, event timestamp: {}",
					configurationChangedEvent.getClass(), System.currentTimeMillis(), configurationChangedEvent.getUtcTimestamp_ms());
		}
	}

	/**
	 * Unlike the other senders, this one skips time-clock verification and checks the descriptor
	 * against the event's own type.
	 */
	public <T extends AgentEvent> void sendEvent(T event) {
		if (isValidDescriptor(event.getType())) {
			eventsDispatcher.addEvent(event);
		}
	}

	/**
	 * Delegates straight to the dispatcher with no descriptor check or clock verification, and
	 * returns the dispatcher's result.
	 */
	public boolean sendBuildEndEvent(EndBuildEventRequest endBuildRequest) {
		return eventsDispatcher.sendBuildEndEvent(endBuildRequest);
	}

	/**
	 * Each level pairs a regular event code with a superuser code: sendMessage uses the first and
	 * sendSuperUserMessage uses the second.
	 */
	public enum NotifMsgLevel {

		ERROR(AgentEventCode.GENERIC_ERROR, AgentEventCode.GENERIC_ERROR_SUPERUSER),
		WARNING(AgentEventCode.GENERIC_WARNING, AgentEventCode.GENERIC_WARNING_SUPERUSER),
		INFO(AgentEventCode.GENERIC_MESSAGE, AgentEventCode.GENERIC_MESSAGE_SUPERUSER);

		private @Getter final AgentEventCode msgEventCode;
		private @Getter final AgentEventCode superUserMsgEventCode;

		NotifMsgLevel(AgentEventCode msgEventCode, AgentEventCode superUserMsgEventCode) {
			this.msgEventCode = msgEventCode;
			this.superUserMsgEventCode = superUserMsgEventCode;
		}
	}
	
	/**
	 * Combines the stored descriptor with the subclass hooks getConfigProperties and getToolInfo,
	 * so subclasses decide what configuration and tool data go into the start event.
	 */
	protected AgentInputRequests.AgentStartRequest createAgentStartRequest() {
		return new AgentInputRequests.AgentStartRequest(
				getAgentId(),
				agentDescriptor,
				getConfigProperties(),
				getToolInfo());
	}
	
	public abstract AgentStartInfo.ToolInfo getToolInfo();
	
	public abstract Map<String, String> getConfigProperties();

	/**
	 * Only checks that the descriptor is non-null; the event code is used just in the warning log.
	 */
	protected boolean isValidDescriptor(IAgentEventType eventCode) {
		if (agentDescriptor == null) {
			LOG.warn("Agent descriptor is 'null', event {} cannot be sent ", eventCode);
			return false;
		}

		return true;
	}
}
