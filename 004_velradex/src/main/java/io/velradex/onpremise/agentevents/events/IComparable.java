/*
 * Contract for comparing against a T and reporting the differences with values typed R.
 */
package io.velradex.onpremise.agentevents.events;

public interface IComparable<T, R> {

    CompareResult<R> compare(T eventToCompare);
}
