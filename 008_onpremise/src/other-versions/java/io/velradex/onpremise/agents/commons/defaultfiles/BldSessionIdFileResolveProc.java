/*
 * Resolves the path of the build session id file, named "buildSessionId" or set by system property
 * "sl.buildSessionIdFile". When the system property and application-jar search find nothing, it
 * falls back to the agent folder; unlike the token lookup, it never checks the working directory.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class BldSessionIdFileResolveProc extends DefaultFileResolveProcedure
{
    // Constants
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private String slAgentLocation;

    public BldSessionIdFileResolveProc()
    {
        super("sl.buildSessionIdFile", "buildSessionId");
    }
    public BldSessionIdFileResolveProc(String slAgentLocation)
    {
        this();
        this.slAgentLocation = slAgentLocation;
    }

    @Override
    public String execute()
    {
        if (super.execute() != null)
        {
            return getResolvedFileName();
        }

        // Null when built with the no-arg constructor, so execute then returns null after the base
        // search.
        if (slAgentLocation != null)
        {
            if (lookInFolder(slAgentLocation) != null)
            {
                CONSOLE_LOG.info("Using '{}' in SL agent folder '{}'", getResolvedFileName(), slAgentLocation);
                return getResolvedFileName();
            }
        }
        
        return null;
    }
}
