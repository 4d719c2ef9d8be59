package io.velradex.onpremise.agents.commons.functions;

/**
 * A job taking one argument and giving a result. ListUtils.where uses it as a predicate.
 */
public interface SingleFunction<T, R> {
    R execute(T arg);
}
