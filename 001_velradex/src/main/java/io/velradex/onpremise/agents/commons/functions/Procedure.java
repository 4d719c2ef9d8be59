package io.velradex.onpremise.agents.commons.functions;

/**
 * A job without arguments: the older core passes anonymous ones, the newer parts extend it (queue
 * senders, configuration handlers).
 */
public abstract class Procedure {
    /**
     * Runs the job. A chain calls its handlers in the order they were added.
     */
    public abstract void execute();
}
