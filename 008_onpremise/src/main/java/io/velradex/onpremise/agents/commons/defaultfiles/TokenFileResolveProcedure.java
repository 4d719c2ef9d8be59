/*
 * Resolves the path of the file named "sltoken", or the one given by system property
 * "sl.tokenFile". When the base search finds nothing, it widens the search to the working
 * directory and then to the agent folder, and logs where it found the file.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class TokenFileResolveProcedure extends DefaultFileResolveProcedure
{
    // Constants
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Optional folder searched last; it stays null with the no-arg constructor, which skips that
     * step.
     */
    private String slAgentLocation;

    public TokenFileResolveProcedure()
    {
        super("sl.tokenFile", "sltoken");
    }

    /*
     * @param slAgentLocation - a location of the sl agent
     */
    public TokenFileResolveProcedure(String slAgentLocation)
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

        // user.dir is the JVM working directory, so a match there wins over the agent folder.
        if (lookInFolder(System.getProperty("user.dir")) != null)
        {
            CONSOLE_LOG.info("Using '{}' in current directory '{}'", getResolvedFileName(), System.getProperty("user.dir"));
            return getResolvedFileName();
        }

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
