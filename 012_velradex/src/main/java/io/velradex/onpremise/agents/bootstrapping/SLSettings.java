/*
 * Collects agent settings from the default properties file and system properties and decides
 * whether the agent may start, with execute returning false to leave it disabled. The Tomcat and
 * webapp location state set by initWebappLocation is read later by both the token file lookup and
 * the build session id lookup, so it must run before them. A token is looked up first and the
 * build session id only after it succeeds. Both follow the same precedence: an explicit system
 * property wins and clears its file counterpart, otherwise a default file path is resolved and
 * published as a property.
 */
package io.velradex.onpremise.agents.bootstrapping;

import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * The purpose of this class is to gather properties from all possible sources(the most important is the system properties),
 * so we have all the required info in one place possibly even before everything is initialized.
 */
public class SLSettings extends SLBaseSettings {

    public static final String JBOSS_MODULES_PKGS_PROPERTY = "jboss.modules.system.pkgs";
    public static final String VELRADEX_PKG = "io.velradex";

    private static final String VELRADEX_DISABLED = "VelraDex is disabled";

    /**
     * Holds sl.webappLocation, or "webapps" on Tomcat when that property is empty; null or empty
     * means the default files are searched for next to the agent's containing folder.
     */
    private String webappLocationPropValue;
    private boolean runningOnTomcat = false;
    
    @Override
    public boolean execute() {
        
        //Try to initialize properties from the default properties file.
        PropertiesFileReader.tryReadPropertiesFile();
        
        initWebappLocation();
        detectAndConfigureJBoss();

        // A missing or invalid token stops here, so the build session id is never resolved and its
        // error is never printed.
        if (initToken()) {
            return initBuildSessionIdSysProperty();
        } else {
            CONSOLE_LOG.error("Please provide valid token. " + VELRADEX_DISABLED);
            return false;
        }
    }

    private boolean initToken() {
        // May fill sl.token from sl.customerId, so it must run before lookForTokenFile checks
        // sl.token.
        trySetTokenSysPropertyFromCustomer();

        try {
            String tokenFile = lookForTokenFile();
            // When sl.token is set, tokenFile is null, so the value comes from the property;
            // otherwise the resolved file path is handed over.
            String tokenValue = ArgumentFileReader.resolve(System.getProperty("sl.token"), tokenFile);

            // applyTokenDataIfValid's result alone decides whether a token was obtained.
            return applyTokenDataIfValid(tokenValue);
        } catch (Exception e) {
            // We catch any unexpected exception so that we could disable the velradex process
            CONSOLE_LOG.printError("Failed to use the specified token. Error:", e);
            return false;
        }
    }

    protected void initWebappLocation() {
        webappLocationPropValue = System.getProperty("sl.webappLocation");
        
        // Outside Tomcat the property value is kept as it was, possibly null, which later selects
        // the containing folder lookup.
        runningOnTomcat = JvmUtils.isRunningOnTomcat();
        if (runningOnTomcat) {
            if (StringUtils.isNullOrEmpty(webappLocationPropValue)) {
                webappLocationPropValue = "webapps";
                CONSOLE_LOG.info("Using the default value of tomcat war location: '{}'", webappLocationPropValue);
            } else {
                CONSOLE_LOG.info("Using systemProperty '{}' value '{}' as a tomcat war location", "sl.webappLocation", webappLocationPropValue);                
            }
        }        
    }
        
    protected void detectAndConfigureJBoss() {
        if (JvmUtils.isRunningOnJBoss()) {
            String jboss_pkgs = System.getProperty(JBOSS_MODULES_PKGS_PROPERTY);
            
            if (StringUtils.isNotEmpty(jboss_pkgs)) {
                // This is a substring check, so any entry containing "io.velradex" counts as
                // present and nothing is appended.
                if (jboss_pkgs.contains(VELRADEX_PKG)) {
                    CONSOLE_LOG.info("The systemProperty '{}' already contains velradex package settings:'{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
                    return;
                }
                // Appends to the existing list, e.g. "org.jboss.byteman" becomes
                // "org.jboss.byteman,io.velradex".
                jboss_pkgs = String.format("%s,%s", jboss_pkgs, VELRADEX_PKG);
            } else {
                jboss_pkgs = VELRADEX_PKG;
            }            
            System.setProperty(JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
            CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
        }
    }
    
    /**
     * Copies sl.customerId into sl.token only when no token is set and the customer id starts with
     * the fixed prefix checked below; otherwise nothing changes.
     */
    private void trySetTokenSysPropertyFromCustomer() {
        String token = System.getProperty("sl.token");
        if (StringUtils.isNotEmpty(token)) {
            CONSOLE_LOG.info("Using token from system property");
            return;
        }

        String customerId = System.getProperty("sl.customerId");
        if (StringUtils.isNotEmpty(customerId) && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.")) {
            System.setProperty("sl.token", customerId);
        }
    }

    private String lookForTokenFile() {
        // If token property defined, no need to lookup token file
        if (StringUtils.isNotEmpty(System.getProperty("sl.token"))) {
            // In case 'sl.tokenFile' is defined along with the token we reset 'sl.tokenFile'.
            if (StringUtils.isNotEmpty(System.getProperty("sl.tokenFile"))) {
                CONSOLE_LOG.warning("Both '{}' and '{}' properties are defined, property '{}'  will be reset.", "sl.token", "sl.tokenFile", "sl.tokenFile");
                System.clearProperty("sl.tokenFile");
            }
            return null;
        }

        // Three cases pick the default path: location set on Tomcat, location set elsewhere, or no
        // location, using the agent's containing folder. On Tomcat the location is never empty
        // after initWebappLocation, so the third case arises only off Tomcat.
        String defaultTokenFileName = null;
        if (StringUtils.isNotEmpty(webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileOnTomcat(webappLocationPropValue);
            } else {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileForWebApp(webappLocationPropValue);
            }
        } else {
            defaultTokenFileName = DefaultFileResolver.resolveToken(FileAndFolderUtils.getContainingFolder());
        }
        
        // If no default file is found, sl.tokenFile is left untouched and null is returned.
        if (defaultTokenFileName != null) {
            System.setProperty("sl.tokenFile", defaultTokenFileName);
        }
        return defaultTokenFileName;
    }
    
    private boolean initBuildSessionIdSysProperty() {

        // Same precedence as the token: an explicit sl.buildSessionId wins and any
        // sl.buildSessionIdFile is cleared, so only one source remains.
        if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionId"))) {
            // If sl.buildSessionIdFile is defined, overriding the property and clearing sl.buildSessionIdFile
            if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionIdFile"))) {
                CONSOLE_LOG.warning("Both '{}' and '{}' properties are defined, property '{}'  will be reset.", "sl.buildSessionId", "sl.buildSessionIdFile", "sl.buildSessionIdFile");
                System.clearProperty("sl.buildSessionIdFile");
            }
            CONSOLE_LOG.info("Using buildSessionId from system property");
            return true;
        }
        
        String defaultBuilSessionIdFile = null;
        if (StringUtils.isNotEmpty(webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdOnTomcat(webappLocationPropValue);
            } else {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdForWebApp(webappLocationPropValue);
            }
        } else {
            defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionId(FileAndFolderUtils.getContainingFolder());
        }
        
        // Success here only means a default file path was found; its contents are not read in this
        // method.
        if (defaultBuilSessionIdFile != null) {
            System.setProperty("sl.buildSessionIdFile", defaultBuilSessionIdFile);
            return true;
        }
        
        CONSOLE_LOG.error("Please provide build session id. {}", VELRADEX_DISABLED);
        return false;
    }
}
