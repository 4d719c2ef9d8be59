/*
 * Decides whether a build session id is available, trying three sources in a fixed order and
 * stopping at the first that succeeds: a system property, a file found through the default file
 * resolver, and a lab-id lookup through the lab-ids service proxy. Every outcome is logged between
 * a start and an end banner, and resolve returns whether an id was found. The lab-id path also
 * writes the found id to the sl.buildSessionId system property and to the shared agent
 * identification holder.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.commons.defaultfiles.WebAppSettings;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.Setter;

public class BuildSessionIdResolver {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private final DefaultFileResolver defaultFilesResolver = new DefaultFileResolver();

    private final static String START_RESOLVE_BSID = "[Resolve buildSessionId ...";
    private final static String END_RESOLVE_BSID = "... Resolve buildSessionId]";
    private WebAppSettings webAppSettings;
    /**
     * Lets the proxy built in the constructor be replaced after construction, as long as this
     * happens before resolve is called.
     */
    @Setter
    private LabIdsServiceProxy labIdsProxy;


    public BuildSessionIdResolver(WebAppSettings webAppSettings, String token, String server) {
        this.webAppSettings = webAppSettings;
        // The proxy setting is read from sl.proxy once, when the resolver is constructed.
        this.labIdsProxy = new LabIdsServiceProxyHandler(token, server, System.getProperty("sl.proxy"));
    }

    /**
     * Both report helpers log the end banner, so every exit from resolve closes the banner block.
     */
    private boolean reportSuccess(String message) {
        CONSOLE_LOG.info(message);
        CONSOLE_LOG.info(END_RESOLVE_BSID);
        return true;
    }

    private boolean reportFailure(String message) {
        CONSOLE_LOG.error(message);
        CONSOLE_LOG.info(END_RESOLVE_BSID);
        return false;
    }

    public boolean resolve() {
        CONSOLE_LOG.info(START_RESOLVE_BSID);

        // An explicit property wins over the file, and the network lookup by lab id runs only when
        // neither earlier source gives an id.
        if (isBsIdPropertyDefined()) {
            return reportSuccess("Using buildSessionId from system property");
        }
        if (resolveByBsIdFile()) {
            return reportSuccess("Using buildSessionId from file");
        }
        if (resolveByLabId()) {
            return reportSuccess("Using buildSessionId resolved from labId");
        }
        return reportFailure("The buildSessionId is not resolved. Please provide valid buildSessionId or labId. VelraDex is disabled");
    }

    /// return true if the buildSessionId defined in properties, else false
    protected boolean isBsIdPropertyDefined() {
        // if CI sl.buildSessionId is defined
        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.buildSessionId")))) {
            // In CI mode this returns before the plain-property branch, so sl.buildSessionIdFile
            // is not cleared on this path.
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.buildSessionId"));
            return true;
        }

        // if buildSessionId is defined
        if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionId"))) {
            // properties sl.buildSessionId and sl.buildSessionIdFile have a conflict
            if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionIdFile"))) {
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.buildSessionId", "sl.buildSessionIdFile", "sl.buildSessionIdFile");
                // Clearing the file property leaves the explicit id as the only source for any
                // later reader.
                System.clearProperty("sl.buildSessionIdFile");
            }

            return true;
        }
        return false;
    }

    protected boolean resolveByBsIdFile() {
        final String bsIdFile = defaultFilesResolver.resolveBsIdFileLocation(webAppSettings);
        // No direct value is passed, so the result depends only on the file. The id read is not
        // kept, and an empty or null result counts as not found.
        String buildSessionId = ArgumentFileReader.resolve(null, bsIdFile);

        return StringUtils.isNotEmpty(buildSessionId);
    }

    protected boolean resolveByLabId() {
        String labId = System.getProperty("sl.labId");
        if (StringUtils.isNullOrEmpty(labId)){
            return false;
        }
        CONSOLE_LOG.debug("setting sl-metadata labId '{}'", labId);
        // The labId is stored before the service call, so it stays set even when the lookup finds
        // no session.
        AgentIdentificationDataHolder.setLabId(labId);
        BuildSessionData bsData = labIdsProxy.getBuildSessionData(labId);
        // A null response and an empty id both return false, and sl.buildSessionId is left
        // untouched.
        if (bsData == null || StringUtils.isNullOrEmpty(bsData.getBuildSessionId())) {
            return false;
        }
        // Later code that reads sl.buildSessionId sees the id resolved from the lab id.
        System.setProperty("sl.buildSessionId", bsData.getBuildSessionId());
        CONSOLE_LOG.debug("setting sl-metadata appName: '{}' branchName: '{}' buildName: '{}' buildSessionId: '{}'",
                bsData.getAppName(), bsData.getBranchName(), bsData.getBuildName(), bsData.getBuildSessionId());
        AgentIdentificationDataHolder.setBuildSessionData(bsData);
        return true;
    }
}
