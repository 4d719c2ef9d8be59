package io.velradex.onpremise.agents.infra.logging;

/**
 * Writes a value of a type for the log in a form of its own (e.g. GitDataPrinter), instead of the
 * type's toString.
 */
public interface Printer<T> {
    /**
     * Returns the log text of one value, which may differ from T's toString.
     */
    String toString(T value);
}
