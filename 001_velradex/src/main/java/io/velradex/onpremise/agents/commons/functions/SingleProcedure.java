package io.velradex.onpremise.agents.commons.functions;

/**
 * A job taking one argument. FunctionsChain combines several into one that passes them the same
 * argument.
 */
public interface SingleProcedure<T> {
    void execute(T arg);
}
