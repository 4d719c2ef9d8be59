package io.velradex.onpremise.agents.testlistener.cli.parsers;

/**
 * Prints the jar manifest's Implementation-Version; parse() always returns null.
 */
public class VersionCommandParser implements CommandParser<Object> {

	@Override
	public Object parse() {
		// Prints "null" when the manifest has no Implementation-Version, as when run from classes
		// outside a jar.
		System.out.println(VersionCommandParser.class.getPackage().getImplementationVersion());
		return null;
	}
}
