/*
 * Adapts a plain Consumer into an event listener by forwarding each event to it; with a null
 * consumer, handleEvent does nothing.
 */
package io.velradex.onpremise.agents.events;

import java.util.function.Consumer;

public class AgentInternalConsumerEventListener<T> implements AgentInternalEventListener<T> {

    private final Consumer<T> consumer;

    public AgentInternalConsumerEventListener(Consumer<T> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void handleEvent(T event) {
        if (consumer != null) {
            consumer.accept(event);
        }
    }
}
