/*
 * Static entry points for locating the token file and the build session id file. Each call builds
 * a new procedure, so no resolved name leaks between calls. The plain variants use the system
 * property and client jar, plus the agent folder when a location is passed. The Tomcat variants
 * search only wars, and the web app variants search wars and then ears.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Data;

/**
 * Look for default file in the following locations:
 * 1) In a system property.
 * 2) Inside a jar
 * 3) Near the jar
 */
@Data
public class DefaultFileResolver { 
	
	/**
	 * Shared by the procedures and JarHelper, so all resolution messages go to one console logger.
	 */
	protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger("DefaultFileResolver");
	
	/**
	 * A null slAgentLocation skips the agent-folder step.
	 */
	public static String resolveToken(String slAgentLocation) {
		TokenFileResolveProcedure resolver = new TokenFileResolveProcedure(slAgentLocation);
		return resolver.execute();
	}
	
	public static String resolveTokenFileOnTomcat(String warLocation) {
		TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
		return resolver.executeOnTomcat(warLocation);
	}
	
	public static String resolveTokenFileForWebApp(String webAppLocation) {
		TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
		return resolver.executeWebApp(webAppLocation);
	}
	
	/**
	 * Without an agent location only the system property and the client jar are tried.
	 */
	public static String resolveBldSessionId() {
		BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
		return resolver.execute();
	}
	
	public static String resolveBldSessionId(String slAgentLocation) {
		BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc(slAgentLocation);
		return resolver.execute();
	}
	
	public static String resolveBldSessionIdOnTomcat(String warLocation) {
		BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
		return resolver.executeOnTomcat(warLocation);
	}
	
	public static String resolveBldSessionIdForWebApp(String webAppLocation) {
		BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
		return resolver.executeWebApp(webAppLocation);
	}

}
