/*
 * Prints the implementation version from the manifest of this class's package and returns null as
 * its parse result.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

public class VersionCommandParser implements ICommandParser<Object> {

	@Override
	public Object parse() {
		System.out.println(getVersion());
		return null;
	}
	
	private String getVersion() {
		return VersionCommandParser.class.getPackage().getImplementationVersion();
	}
}
