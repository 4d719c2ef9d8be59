package io.velradex.onpremise.agents.testlistener.cli.parsers;

/**
 * parse() returns the command's arguments, or null when only help, the version or an error was
 * shown.
 */
public interface CommandParser<T> {
	/**
	 * A null result means nothing further should run for this invocation.
	 */
	T parse();
}
