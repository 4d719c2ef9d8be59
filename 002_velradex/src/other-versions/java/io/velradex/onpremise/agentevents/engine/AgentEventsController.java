/*
 * Abstract base that builds requests for agent lifecycle, message and simple events and passes
 * them to an AgentEventServiceHandler. Every send method first checks isInitialized, which needs
 * both a descriptor and a handler. init supplies both. Until then, each send logs a warning and
 * returns false without any network call. Subclasses supply the tool info and configuration
 * properties, which are read only when a start request is built. @Data generates accessors,
 * equals, hashCode and toString for the fields.
 */
package io.velradex.onpremise.agentevents.engine;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentConfigChangeRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentDescriptor;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentIdRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentMessageRequest;
import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.AgentEventRequest;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartedEvent;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;

import lombok.Data;

@Data
public abstract class AgentEventsController {

    private static final Logger LOG = LogFactory.getLogger(AgentEventsController.class);

    private static final String NOT_INITIALIZED_EVENT_NOT_SENT = "was not initialized, event {} will not be sent";

    /**
     * Set from AgentId.getAgentId() by both constructors. The start request reads it through
     * getAgentId(), while the other requests read the field directly.
     */
    private String agentId;

    private AgentDescriptor agentDescriptor;

    /**
     * Created lazily by initEventServiceProxy and otherwise only replaced through the generated
     * setter.
     */
    private AgentEventServiceHandler eventServiceProxy;

    public AgentEventsController() {
        this.agentId = AgentId.getAgentId();
    }

    /**
     * this() runs first so agentId is set. The controller is still not initialized here because
     * the handler is null.
     */
    public AgentEventsController(AgentDescriptor agentDescriptor) {
        this();
        this.agentDescriptor = agentDescriptor;
    }

    /**
     * The descriptor is replaced on every call. The handler is built only on the first call, so
     * later token, server or proxy values are ignored.
     */
    protected void init(AgentDescriptor agentDescriptor, String token, String server, String proxy) {
        setAgentDescriptor(agentDescriptor);
        initEventServiceProxy(token, server, proxy);
    }

    public boolean sendStartEvent() {
        if (isInitialized()) {
            AgentStartRequest agentRequest = createAgentStartRequest();
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentStartedEvent(agentRequest));
        }

        // Returning the warning's false makes an uninitialized controller look the same to callers
        // as a failed send.
        return informEventNotSend(AgentEventCode.AGENT_STARTED);
    }

    public boolean sendShutDownEvent() {
        if (isInitialized()) {
            AgentIdRequest agentRequest = createAgentIdRequest();
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentShutdownEvent());
        }

        return informEventNotSend(AgentEventCode.AGENT_SHUTDOWN);
    }

    public boolean sendMessageEvent(String msg) {
        return sendMessageEvent(AgentEventCode.GENERIC_MESSAGE, msg);
    }

    public boolean sendErrorEvent(String msg) {
        return sendMessageEvent(AgentEventCode.GENERIC_ERROR, msg);
    }

    public boolean sendWraningEvent(String msg) {
        return sendMessageEvent(AgentEventCode.GENERIC_WARNING, msg);
    }

    /**
     * The event is built from the request's AgentMessage. A code that the factory's message switch
     * does not list yields a null event, which is still passed to sendAgentEvent.
     */
    public boolean sendMessageEvent(AgentEventCode eventCode, String msg) {
        if (isInitialized()) {
            AgentMessageRequest agentRequest = new AgentMessageRequest(agentId, agentDescriptor, eventCode, msg);
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentMessageEvent(agentRequest.getData()));
        }

        return informEventNotSend(eventCode);
    }

    /**
     * Only the five simple codes in AgentEventsFactory.createAgentEvent produce an event. Any
     * other code gives a null event.
     */
    public boolean sendEvent(AgentEventCode eventCode) {
        if (isInitialized()) {
            AgentIdRequest agentRequest = createAgentIdRequest();
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentEvent(eventCode));
        }

        return informEventNotSend(eventCode);
    }

    public boolean sendPingEvent() {
        if (isInitialized()) {
            AgentIdRequest agentRequest = createAgentIdRequest();
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentPingEvent());
        }

        return informEventNotSend(AgentEventCode.AGENT_PING);
    }

    public boolean sendConfigurationChangedEvent(SLAgentConfiguration configuration) {
        if (isInitialized()) {
            AgentConfigChangeRequest agentRequest = new AgentConfigChangeRequest(agentId, agentDescriptor,
                    configuration);
            return sendAgentEvent(agentRequest, AgentEventsFactory.createAgentConfigChangedEvent(agentRequest));
        }

        return informEventNotSend(AgentEventCode.AGENT_CONFIG_CHANGED);
    }

    protected boolean sendAgentEvent(AgentIdRequest agentRequest, AgentEvent event) {
        // The request's agent type decides which logger the handler uses. The result is the
        // handler's: false on a non-OK status or on any exception during posting.
        return eventServiceProxy.sendAgentEvents(agentRequest.getAgentType(), new AgentEventRequest(agentRequest, event));
    }

    protected void initEventServiceProxy(String token, String server, String proxy) {
        if (eventServiceProxy == null) {
            eventServiceProxy = new AgentEventServiceHandler(token, server, proxy);
        }
    }

    abstract public AgentStartedEvent.AgentStartInfo.ToolInfo getToolInfo();

    abstract public Map<String, String> getConfigProperties();

    protected AgentStartRequest createAgentStartRequest() {
        // The abstract getters are called at each start send, so their current values are the ones
        // sent.
        return new AgentStartRequest(getAgentId(), agentDescriptor, getConfigProperties(), getToolInfo());
    }

    protected AgentIdRequest createAgentIdRequest() {
        return new AgentIdRequest(agentId, agentDescriptor);
    }

    protected boolean informEventNotSend(AgentEventCode eventCode) {
        // The event code fills the {} placeholder of the warning.
        LOG.warn(NOT_INITIALIZED_EVENT_NOT_SENT, eventCode);
        return false;
    }

    protected boolean isInitialized() {
        return agentDescriptor != null && eventServiceProxy != null;
    }

}
