/*
 * Turns agent requests and event codes into event objects. Start and config-change events wrap
 * data taken from the request. Ping and shutdown events carry no data. Message codes map to events
 * that carry the text, and a further set of codes maps to data-less events. A code outside a
 * switch returns null. The class holds static methods only, and its constructor throws.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentConfigChangeRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentMessage;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent.AgentStartInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ConfigChangedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.ConfigChangedEvent.AgentConfigChanged;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.AgentShutdownEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.PingDataEvents.PingDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentMutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AgentUnmutedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AnonymousExecutionFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.AnonymousExecutionNotFoundEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.SimpleEvents.CoveragePerformedEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.BuildMapSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.ExternalDataSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.FootprintsSubmitErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericErrorEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericMessageEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.GenericWarningEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.StringDataEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.StringDataEvents.TestEventsSubmitErrorEvent;

public final class AgentEventsFactory {

  public static AgentStartedEvent createAgentStartedEvent(AgentStartRequest agentRequest) {
    // AgentStartInfoBuilder assembles the start info from the whole request.
    AgentStartInfo startInfo = AgentStartInfoBuilder.buildAgentStartInfo(agentRequest);
    return new AgentStartedEvent(startInfo);
  }

  public static PingDataEvent createAgentPingEvent() {
    return new PingDataEvent();
  }

  public static AgentShutdownEvent createAgentShutdownEvent() {
    return new AgentShutdownEvent();
  }

  public static ConfigChangedEvent createAgentConfigChangedEvent(AgentConfigChangeRequest agentRequest) {
    // The change info wraps the request's data, the configuration the request was built with.
    AgentConfigChanged changeInfo = new AgentConfigChanged(agentRequest.getData());
    return new ConfigChangedEvent(changeInfo);
  }

  public static StringDataEvent createAgentMessageEvent(AgentMessage agentMsg) {
    // Each case passes the message text on unchanged. For example, GENERIC_WARNING with "disk low"
    // gives GenericWarningEvent("disk low"). A null code throws NullPointerException, as any
    // switch on a null enum does.
    switch (agentMsg.getEventCode()) {
    case GENERIC_MESSAGE:
      return new GenericMessageEvent(agentMsg.getMsg());
    case GENERIC_WARNING:
      return new GenericWarningEvent(agentMsg.getMsg());
    case GENERIC_ERROR:
      return new GenericErrorEvent(agentMsg.getMsg());
    case FOOTPRINTS_SUBMISSION_ERROR:
      return new FootprintsSubmitErrorEvent(agentMsg.getMsg());
    case TEST_EVENTS_SUBMISSION_ERROR:
      return new TestEventsSubmitErrorEvent(agentMsg.getMsg());
    case EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR:
      return new ExternalDataSubmitErrorEvent(agentMsg.getMsg());
    case BUILD_MAP_SUBMISSION_ERROR:
      return new BuildMapSubmitErrorEvent(agentMsg.getMsg());
    default:
      // Reached by any code not listed above, for example AGENT_PING.
      return null;
    }
  }
  
  public static AgentEvent createAgentEvent(AgentEventCode eventCode) {
    // A null code throws NullPointerException here, and any unlisted code returns null from the
    // default branch.
    switch (eventCode) {

    case COVERAGE_INSTRUMENTATION_PERFORMED:
      return new CoveragePerformedEvent();
    case AGENT_MUTED:
      return new AgentMutedEvent();
    case AGENT_UNMUTED:
      return new AgentUnmutedEvent();
    case ANONYMOUS_EXECUTION_FOUND:
      return new AnonymousExecutionFoundEvent();
    case ANONYMOUS_EXECUTION_NOT_FOUND:
      return new AnonymousExecutionNotFoundEvent();
    default:
      return null;
    }
  }

  private AgentEventsFactory() {
    // Throwing here also blocks creation through reflection, not just through outside calls.
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

}
