/*
 * Stateless mapping from agent requests and event codes to the concrete event objects that the
 * controller passes to the dispatcher. Start and config-change events are built from request data,
 * while ping and shutdown events need little or no input. Message and simple events are chosen by
 * switching on an AgentEventCode, and both switches return null for any code they do not list, so
 * callers must check the result; the controller does this for simple events. Anonymous execution
 * events are chosen by a found flag.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.lombok.experimental.UtilityClass;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentConfigChangeRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentMessage;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.engine.builders.AgentStartInfoBuilder;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentConfigChanged;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents.AnonymousExecutionEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents.AnonymousExecutionFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AnonymousExecutionEvents.AnonymousExecutionNotFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ConfigChangedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.AgentShutdownEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.PingDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentMutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentUnmutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.FirstCoveragePerformedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.FirstFootprintsAddedToBufferEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.BuildMapSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.ExternalDataSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.FootprintsSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.StringDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.TestEventsSubmitErrorEvent;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

@UtilityClass
public class AgentEventsFactory
{
	public static AgentStartedEvent createAgentStartedEvent(AgentStartRequest agentRequest)
	{
		// The builder derives the start payload from the whole request, which the controller fills
		// with agent id, descriptor, config properties and tool info.
		AgentStartInfo startInfo = AgentStartInfoBuilder.buildAgentStartInfo(agentRequest);
		return new AgentStartedEvent(startInfo);
	}

	/**
	 * Variant without a lab id; the controller uses the overload below that passes the
	 * descriptor's lab id.
	 */
	public static PingDataEvent createAgentPingEvent() {
		return new PingDataEvent();
	}

	public static PingDataEvent createAgentPingEvent(String labId) {
		return new PingDataEvent(labId);
	}

	/**
	 * Carries no data of its own; the dispatcher sends it through its synchronous shutdown flush.
	 */
	public static AgentShutdownEvent createAgentShutdownEvent() {
		return new AgentShutdownEvent();
	}

	public static ConfigChangedEvent createAgentConfigChangedEvent(AgentConfigChangeRequest agentRequest)
	{
		// The request's data is wrapped in an AgentConfigChanged payload before being placed in
		// the event.
		AgentConfigChanged changeInfo = new AgentConfigChanged(agentRequest.getData());
		return new ConfigChangedEvent(changeInfo);
	}

	public static StringDataEvent createAgentMessageEvent(AgentMessage agentMsg) {
		// Ten codes are mapped, each to a StringDataEvent subclass carrying the message text, and
		// a null code throws NullPointerException from the switch. Example: NotifMsgLevel.ERROR
		// passed to sendSuperUserMessage gives GENERIC_ERROR_SUPERUSER and so a
		// GenericErrorSuperUserEvent.
		switch (agentMsg.getEventCode()) {
			// For user
			case GENERIC_MESSAGE: return new GenericMessageEvent(agentMsg.getMsg());
			case GENERIC_WARNING: return new GenericWarningEvent(agentMsg.getMsg());
			case GENERIC_ERROR: return new GenericErrorEvent(agentMsg.getMsg());

			// For superuser
			case GENERIC_MESSAGE_SUPERUSER: return new GenericMessageSuperUserEvent(agentMsg.getMsg());
			case GENERIC_WARNING_SUPERUSER: return new GenericWarningSuperUserEvent(agentMsg.getMsg());
			case GENERIC_ERROR_SUPERUSER: return new GenericErrorSuperUserEvent(agentMsg.getMsg());

			// The submission-error codes have no NotifMsgLevel, so they reach this method only
			// through sendMessageEvent called with the code directly.
			case FOOTPRINTS_SUBMISSION_ERROR: return new FootprintsSubmitErrorEvent(agentMsg.getMsg());
			case TEST_EVENTS_SUBMISSION_ERROR: return new TestEventsSubmitErrorEvent(agentMsg.getMsg());
			case EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR: return new ExternalDataSubmitErrorEvent(agentMsg.getMsg());
			case BUILD_MAP_SUBMISSION_ERROR: return new BuildMapSubmitErrorEvent(agentMsg.getMsg());

			// Any other code, such as one of the simple-event codes, has no message event and
			// yields null.
			default: return null;
		}
	}

	public static AnonymousExecutionEvent createAnonymousExecutionEvent(boolean executionFound, ExecutionDescriptor executionData)
	{
		// Both outcomes carry the same execution descriptor; only the event class differs.
		if (executionFound) {
			return new AnonymousExecutionFoundEvent(executionData);
		}

		return new AnonymousExecutionNotFoundEvent(executionData);
	}

	public static AgentEvent createSimpleEvent(AgentEventCode eventCode) {
		// Four codes have an event class without data; when this returns null, the controller only
		// logs and skips the send.
		switch (eventCode) {
			case FIRST_COVERAGE_INSTRUMENTATION_PERFORMED: return new FirstCoveragePerformedEvent();
			case AGENT_MUTED: return new AgentMutedEvent();
			case AGENT_UNMUTED: return new AgentUnmutedEvent();
			case FIRST_FOOTPRINTS_ADDED_TO_BUFFER: return new FirstFootprintsAddedToBufferEvent();
			default: return null;
		}
	}
}
