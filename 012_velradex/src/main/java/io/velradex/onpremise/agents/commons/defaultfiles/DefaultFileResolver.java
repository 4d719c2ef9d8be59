/*
 * Decides where to look for the token and build-session-id files based on WebAppSettings, then
 * publishes any path it finds as a system property. Each resolve builds a fresh procedure object,
 * so a found path or temp-file flag never carries over from one call to the next. A Tomcat run
 * takes precedence over a webapp location property. With neither set, the folder containing the
 * agent is searched, as in a standalone run.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Data;

import java.util.List;

/**
 * Manages the resolve of token and bs-id files
 *
 */
@Data
public class DefaultFileResolver {

    /**
     * Resolves the token file location
     *
     * @param webAppSettings
     * @return
     */
    public String resolveTokenFileLocation(WebAppSettings webAppSettings) {
        // Branch order matters: a Tomcat run ignores any webapp location property, and only a null
        // or empty property falls through to the standalone search.
        String defaultTokenFileName = null;
        if(webAppSettings.isRunningOnTomcat()) {
            defaultTokenFileName = resolveTokenFileOnTomcat(webAppSettings.getTomcatWebappLocations());
        } else if (StringUtils.isNotEmpty(webAppSettings.getWebappLocationPropValue())) {
            defaultTokenFileName = resolveTokenFileForWebApp(webAppSettings.getWebappLocationPropValue());
        } else {
            defaultTokenFileName = resolveToken(FileAndFolderUtils.getContainingFolder());
        }
        // A null result leaves any sl.tokenFile value already set untouched.
        if(defaultTokenFileName != null) {
            System.setProperty("sl.tokenFile", defaultTokenFileName);
        }
        return defaultTokenFileName;
    }

    /**
     * Resolves the build-Session-Id file location
     *
     * @param webAppSettings
     * @return
     */
    public String resolveBsIdFileLocation(WebAppSettings webAppSettings) {
        String bsIdFileName = null;
        if(webAppSettings.isRunningOnTomcat()) {
            bsIdFileName = resolveBldSessionIdOnTomcat(webAppSettings.getTomcatWebappLocations());
        } else if (StringUtils.isNotEmpty(webAppSettings.getWebappLocationPropValue())) {
            bsIdFileName = resolveBldSessionIdForWebApp(webAppSettings.getWebappLocationPropValue());
        } else {
            bsIdFileName = resolveBldSessionId(FileAndFolderUtils.getContainingFolder());
        }
        // This key is the one BldSessionIdFileResolveProc checks first, so once it is set, later
        // build-session-id resolves in this JVM return this path straight from the system property
        // without searching.
        if(bsIdFileName != null) {
            System.setProperty("sl.buildSessionIdFile", bsIdFileName);
        }
        return bsIdFileName;
    }

    /**
     * Token file resolve, given the sl-agent.jar location.
     *
     * @param slAgentLocation
     */
    public String resolveToken(String slAgentLocation) {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure(slAgentLocation);
        String resolvedPath = resolver.execute();
        return resolvedPath;
    }

    protected String resolveTokenFileOnTomcat(List<String> webappLocations) {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
        String resolvedPath = resolver.executeOnTomcat(webappLocations);
        return resolvedPath;
    }

    protected String resolveTokenFileForWebApp(String webAppLocation) {
        TokenFileResolveProcedure resolver = new TokenFileResolveProcedure();
        String resolvedPath = resolver.executeWebApp(webAppLocation);
        return resolvedPath;
    }

    /**
     * With no agent location, the procedure's execute skips its folder step, so only the system
     * property and the main-class location are searched.
     */
    public static String resolveBldSessionId() {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        String resolvedPath = resolver.execute();
        return resolvedPath;
    }

    /**
     * BuildSession-id file resolve, given the sl-agent.jar location.
     *
     * @param slAgentLocation
     */
    protected String resolveBldSessionId(String slAgentLocation) {
        // The agent folder is used only after the system property and main-class location lookups
        // both fail.
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc(slAgentLocation);
        String resolvedPath = resolver.execute();
        return resolvedPath;
    }

    /**
     * On Tomcat, archive search after the subfolders covers war files only, whereas executeWebApp
     * also tries ear and jar files.
     */
    protected String resolveBldSessionIdOnTomcat(List<String> webappLocations) {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        String resolvedPath = resolver.executeOnTomcat(webappLocations);
        return resolvedPath;
    }

    protected String resolveBldSessionIdForWebApp(String webAppLocation) {
        BldSessionIdFileResolveProc resolver = new BldSessionIdFileResolveProc();
        String resolvedPath = resolver.executeWebApp(webAppLocation);
        return resolvedPath;
    }
}
