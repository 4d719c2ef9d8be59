package io.velradex.onpremise.agents.integrations.infra;

/**
 * Gives the weaving helpers a class by name as the instrumented program loaded it, rather than
 * as the agent's own class loader sees it.
 */
public interface ClassProvider {

    /**
     * Whether an unknown name gives null or throws is left to the implementation.
     */
    Class<?> getClass(String className);
}
