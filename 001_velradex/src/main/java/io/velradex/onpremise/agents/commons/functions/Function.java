package io.velradex.onpremise.agents.commons.functions;

/**
 * A job without arguments that gives back a value of type R.
 */
public interface Function<R> {
    R execute();
}
