package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.dependencies.lombok.Data;

import java.util.List;

@Data
public class DefaultFileResolver
{
    /*
     * 1) check system property
     * 2) In app jar
     * 3) next to app jar
     * 4) In current directory
     * 5) In agent folder (for JvmAgent)
     */
    public static String resolveToken(String slAgentLocation)
    {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure(slAgentLocation);
        return resolver.execute();
    }

    /**
     * Tomcat and web-app variants never search the current directory or the agent folder.
     */
    public static String resolveTokenFileOnTomcat(List<String> webappLocations)
    {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
        return resolver.executeOnTomcat(webappLocations);
    }

    public static String resolveTokenFileForWebApp(String webAppLocation)
    {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
        return resolver.executeWebApp(webAppLocation);
    }
    /*
     * 1) check system property
     * 2) In app jar
     * 3) next to app jar
     */
    public static String resolveBldSessionId()
    {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        return resolver.execute();
    }
    /*
     * 1) check system property
     * 2) In app jar
     * 3) next to app jar
     * 4) in agent folder
     */
    public static String resolveBldSessionId(String slAgentLocation)
    {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc(slAgentLocation);
        return resolver.execute();
    }

    public static String resolveBldSessionIdOnTomcat(List<String> webappLocations)
    {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        return resolver.executeOnTomcat(webappLocations);
    }

    /*
     * Check location of web archives
     */
    public static String resolveBldSessionIdForWebApp(String webAppLocation)
    {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        return resolver.executeWebApp(webAppLocation);
    }
}
