/*
 * Single-method contract that turns arguments into a typed result, or null.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

public interface ICommandParser<T> {
	public T parse();
}
