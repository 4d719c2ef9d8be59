/*
 * Resolves the token file through the "sl.tokenFile" property, then inside or beside the client
 * jar, then the working directory, then the agent folder if given. It returns null when all of
 * these fail.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

public class TokenFileResolveProcedure extends DefaultFileResolveProcedure {
	
	private String slAgentLocation;
	
	public TokenFileResolveProcedure() {
		super("sl.tokenFile", "sltoken");
	}
	
	public TokenFileResolveProcedure(String slAgentLocation) {
		this();
		this.slAgentLocation = slAgentLocation;
	}
	
	@Override
	public String execute() {
		if (super.execute() != null) {
			return this.getResolvedFileName();
		}
		
		// The working directory is checked before the agent folder, so a token there takes
		// precedence.
		if (lookInFolder(System.getProperty("user.dir")) != null) {
			DefaultFileResolver.CONSOLE_LOG.info("Using '{}' in current directory '{}'", this.getResolvedFileName(), System.getProperty("user.dir"));
			return this.getResolvedFileName();
		}
		
		if (this.slAgentLocation != null) {
			if (lookInFolder(slAgentLocation) != null) {
				DefaultFileResolver.CONSOLE_LOG.info("Using '{}' in SL agent folder '{}'", this.getResolvedFileName(), this.slAgentLocation);
				return this.getResolvedFileName();
			}
		}
		return null;
	}

}
