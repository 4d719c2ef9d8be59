/*
 * Resolves the build session id file, first through the "sl.buildSessionIdFile" property and the
 * client jar, then in the agent folder when one was given. It returns null if every step fails.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

public class BldSessionIdFileResolveProc extends DefaultFileResolveProcedure {
	
	private String slAgentLocation;
	
	public BldSessionIdFileResolveProc() {
		super("sl.buildSessionIdFile", "buildSessionId");
	}
	
	public BldSessionIdFileResolveProc(String slAgentLocation) {
		this();
		this.slAgentLocation = slAgentLocation;
	}
	
	@Override
	public String execute() {
		// The base lookup covers the system property and the jar passed to 'java -jar'.
		if (super.execute() != null) {
			return getResolvedFileName();
		}
		
		if (this.slAgentLocation != null) {
			if (lookInFolder(slAgentLocation) != null) {
				DefaultFileResolver.CONSOLE_LOG.info("Using '{}' in SL agent folder '{}'", this.getResolvedFileName(), this.slAgentLocation);
				return getResolvedFileName();
			}
		}
		return null;
	}
}
