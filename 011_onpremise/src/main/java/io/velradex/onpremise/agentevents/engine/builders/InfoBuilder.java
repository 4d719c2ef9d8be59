package io.velradex.onpremise.agentevents.engine.builders;

import java.util.Map;

/**
 * Builds one part of the agent start info: build starts from getEmptyData and lets fillData fill
 * it. A failure while filling is logged and leaves what was filled so far.
 */
public abstract class InfoBuilder<T> {

    /**
     * Receives the process environment, one variable at a time.
     */
    public interface SysEnvConsumer {
        void consume(String key, String value);
    }

    protected T data;

    protected abstract T getEmptyData();

    protected abstract void fillData();

    public T build() {
        // A fresh empty value is made on every call, so a repeated build keeps nothing from an
        // earlier one.
        data = getEmptyData();
        try {
            fillData();
        } catch (RuntimeException e) {
            AgentStartInfoBuilder.LOG.warn("could not collect all of {}: {}", getClass().getSimpleName(), e.toString());
        }
        return data;
    }

    protected void fetchSystemEnv(SysEnvConsumer consumer) {
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            consumer.consume(entry.getKey(), entry.getValue());
        }
    }
}
