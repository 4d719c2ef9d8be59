/*
 * Adds a typed payload with a Lombok getter and setter; toString appends it unquoted, for example
 * data=null when unset.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.Getter;
import lombok.Setter;

public abstract class AgentDataEvent<T> extends AgentEvent {

    @Getter
    @Setter
    T data;

    protected AgentDataEvent(AgentEventCode type, T data) {
        super(type);
        this.data = data;
    }

    public String toString() {
        return String.format("(%s, data=%s)", toStringAttrs(), data);
    }
}
