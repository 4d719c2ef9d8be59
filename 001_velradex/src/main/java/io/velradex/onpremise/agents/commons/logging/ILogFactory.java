package io.velradex.onpremise.agents.commons.logging;

public interface ILogFactory {
    /**
     * Gives a logger for the name. LogFactory makes a new one on each call.
     */
    ILogger getLogger(String name);
}
