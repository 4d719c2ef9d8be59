/*
 * Compares against another object of type T, reporting R-typed differences.
 */
package io.velradex.onpremise.agents.commons;

public interface IComparable<T, R> {
	CompareResult<R> compare(T objectToCompare);
}
