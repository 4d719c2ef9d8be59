/*
 * Static entry points that build a fresh resolve procedure on every call and run it. A
 * TokenFileResolveProcedure handles the token and a BldSessionIdFileResolveProc handles the build
 * session id, each through its execute, executeOnTomcat or executeWebApp variant. Because every
 * call gets a new instance, no stored result carries from one call to the next.
 */
package io.velradex.onpremise.agents.infra.defaultfiles;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Data;

@Data
public class DefaultFileResolver {

    /**
     * The protected modifier also grants package access, so DefaultFileResolveProcedure in this
     * package logs through this single console logger.
     */
    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger("DefaultFileResolver");

    /**
     * The agent location goes to the procedure's constructor. The Tomcat and webapp variants
     * instead use the no-argument constructor and pass the folder when the procedure runs.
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
     * Overloaded with and without an agent location, mirroring the constructor the procedure is
     * built with.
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
