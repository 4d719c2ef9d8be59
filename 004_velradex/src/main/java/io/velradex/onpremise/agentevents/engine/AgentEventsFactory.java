/*
 * Builds concrete AgentEvent subtypes from agent requests, messages and event codes, stamping each
 * with a time in milliseconds that the caller supplies. Lombok's @UtilityClass makes every method
 * static and the class not instantiable, so callers use AgentEventsFactory.method directly. The
 * methods keyed by AgentEventCode switch on the code and return null for any code without a case,
 * so callers must check for null. Start events get their payload from AgentStartInfoBuilder;
 * config-change events wrap only the request's data.
 */
package io.velradex.onpremise.agentevents.engine;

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
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringCollectionDataEvent.InvalidConfigurationAgentDisabledErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringCollectionDataEvent.SomeExecutionsNotResolvedBeforeShutdownWarningEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.BuildMapSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.ExternalDataSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.FailedToCreateExecutionError;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.FootprintsSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningSuperUserEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.PerThreadCoverageDisabledWarning;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.StringDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.TestEventsSubmitErrorEvent;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class AgentEventsFactory {
	
	  /**
	   * The time is passed in rather than read from a clock, so the event carries whatever
	   * timestamp the caller chooses.
	   */
	  public AgentStartedEvent createAgentStartedEvent(AgentStartRequest agentRequest, long currentTimeMs){
		  AgentStartInfo startInfo = AgentStartInfoBuilder.buildAgentStartInfo(agentRequest);
		  return new AgentStartedEvent(startInfo, currentTimeMs);
	  }
	  
	  /**
	   * Ping without a lab id or multi-component flag; the other overload sets both.
	   */
	  public PingDataEvent createAgentPingEvent(long currentTimeMs){
		  return new PingDataEvent(currentTimeMs);
	  }

	  /**
	   * Carries the lab id and whether the agent serves several components, plus the timestamp.
	   */
	  public PingDataEvent createAgentPingEvent(String labId, boolean multiComponentAgent, long currentTimeMs){
        return new PingDataEvent(labId, multiComponentAgent, currentTimeMs);
    }

      /**
       * Same fields as the ping overload above; the returned type is the one
       * AgentEventsDispatcher.sendShutdownEvent takes.
       */
      public AgentShutdownEvent createAgentShutdownEvent(String labId, boolean multiComponentAgent, long currentTimeMs){
        return new AgentShutdownEvent(labId, multiComponentAgent, currentTimeMs);
    }
	  
	  public ConfigChangedEvent createAgentConfigChangedEvent(AgentConfigChangeRequest agentRequest, long currentTimeMs){
		  // Only getData() from the request is used; no other request fields reach the event.
		  AgentConfigChanged changeInfo = new AgentConfigChanged(agentRequest.getData());
		  return new ConfigChangedEvent(changeInfo, currentTimeMs);
	  }
	  
	  public StringDataEvent createAgentMessageEvent(AgentMessage agentMsg, long currentTimeMs){
		  // Twelve codes each map to a message event carrying agentMsg.getMsg(); for example,
		  // GENERIC_WARNING with "x" gives a GenericWarningEvent with "x" and the given time. A
		  // null event code makes the enum switch throw NullPointerException.
		  switch (agentMsg.getEventCode()) {
		  case GENERIC_MESSAGE:                            return new GenericMessageEvent(agentMsg.getMsg(), currentTimeMs);
		  case GENERIC_WARNING:                            return new GenericWarningEvent(agentMsg.getMsg(), currentTimeMs);
		  case GENERIC_ERROR:                              return new GenericErrorEvent(agentMsg.getMsg(), currentTimeMs);
		  case GENERIC_MESSAGE_SUPERUSER:                  return new GenericMessageSuperUserEvent(agentMsg.getMsg(), currentTimeMs);
		  case GENERIC_WARNING_SUPERUSER:                  return new GenericWarningSuperUserEvent(agentMsg.getMsg(), currentTimeMs);
		  case GENERIC_ERROR_SUPERUSER:                    return new GenericErrorSuperUserEvent(agentMsg.getMsg(), currentTimeMs);
		  case FOOTPRINTS_SUBMISSION_ERROR:				   return new FootprintsSubmitErrorEvent(agentMsg.getMsg(), currentTimeMs);
		  case TEST_EVENTS_SUBMISSION_ERROR:			   return new TestEventsSubmitErrorEvent(agentMsg.getMsg(), currentTimeMs);
		  case EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR:   return new ExternalDataSubmitErrorEvent(agentMsg.getMsg(), currentTimeMs);
		  case BUILD_MAP_SUBMISSION_ERROR:                 return new BuildMapSubmitErrorEvent(agentMsg.getMsg(), currentTimeMs);
		  case FAILED_TO_CREATE_EXECUTION_ERROR:			   return new FailedToCreateExecutionError(agentMsg.getMsg(), currentTimeMs);
		  case PER_THREAD_COVERAGE_DISABLED:			   	   return new PerThreadCoverageDisabledWarning(agentMsg.getMsg(), currentTimeMs);
		  }

		  // Reached for any code without a case above, such as the simple-event or
		  // string-collection codes.
		  return null;
	  }
	  
	  public AnonymousExecutionEvent createAnonymousExecutionEvent(boolean executionFound, ExecutionDescriptor executionData, long currentTimeMs){
		  // The flag only picks the subtype; both receive the same descriptor and timestamp.
		  if (executionFound) {
			  return new AnonymousExecutionFoundEvent(executionData, currentTimeMs);
		  }
		  else {
			  return new AnonymousExecutionNotFoundEvent(executionData, currentTimeMs);
		  }
	  }

      public AgentEvent createSimpleEvent(AgentEventCode eventCode, long currentTimeMs) {
          // Four codes map to events that carry only the timestamp; for every other code the
          // method returns null.
          switch (eventCode) {
              case FIRST_COVERAGE_INSTRUMENTATION_PERFORMED:
                                                  return new FirstCoveragePerformedEvent(currentTimeMs);
              case AGENT_MUTED:                   return new AgentMutedEvent(currentTimeMs);
              case AGENT_UNMUTED:                 return new AgentUnmutedEvent(currentTimeMs);
              case FIRST_FOOTPRINTS_ADDED_TO_BUFFER:
                  return new FirstFootprintsAddedToBufferEvent(currentTimeMs);
          }

          return null;
      }

      public AgentEvent createSimpleEvent(AgentEventCode eventCode, String virtualAgentId, String virtualAgentBuildSessionId, long currentTimeMs) {
        // Only FIRST_FOOTPRINTS_ADDED_TO_BUFFER is handled here, with the virtual agent id and
        // build session id attached; every other code yields null.
        switch (eventCode) {
          case FIRST_FOOTPRINTS_ADDED_TO_BUFFER:
            return new FirstFootprintsAddedToBufferEvent(virtualAgentId, virtualAgentBuildSessionId, currentTimeMs);
        }

        return null;
      }
	  public AgentEvent createStringCollectionAgentEvent(AgentEventCode eventCode, Collection<String> data, long currentTimeMs) {
        // Two codes are handled; only the not-resolved warning also receives the event code itself
        // along with the string data.
        switch (eventCode) {
          case INVALID_CONFIGURATION_AGENT_DISABLED:
                                                                                return new InvalidConfigurationAgentDisabledErrorEvent(data, currentTimeMs);
          case SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN:
                                                                                return new SomeExecutionsNotResolvedBeforeShutdownWarningEvent(eventCode, data, currentTimeMs);
        }
        
        // Any other code gives null, including codes that the other factory methods accept.
        return null;
    }
	  
}
