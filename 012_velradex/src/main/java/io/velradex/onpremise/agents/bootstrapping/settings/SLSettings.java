/*
 * Prepares the agent's settings at startup and returns whether the agent may run. execute applies
 * sources in a fixed order: a properties file, a JSON configuration file, and then agent options
 * that override both. It then detects the web-app location, sets up JBoss packages and runs the
 * SlPropertiesHelper pass. After that it loads the token, and only with a valid token does it hand
 * the web-app settings, the token and the token's server to BuildSessionIdResolver, whose result
 * becomes the return value. Steps pass values to later ones through system properties written with
 * CIProps or System.setProperty.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.commons.defaultfiles.WebAppSettings;
import io.velradex.onpremise.agents.commons.defaultfiles.tomcat.TomcatWebappPathDetector;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.main.AgentOptions;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfigurationFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import io.velradex.onpremise.agents.props.SlPropertiesHelper;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import lombok.Getter;

public class SLSettings extends SLBaseSettings {
    public static final String JBOSS_MODULES_PKGS_PROPERTY = "jboss.modules.system.pkgs";
    public static final String VELRADEX_PKG = "io.velradex";
    static final String VELRADEX_DISABLED = "VelraDex is disabled";

    private final DefaultFileResolver defaultFilesResolver = new DefaultFileResolver();
    private final TomcatWebappPathDetector tomcatPathDetector = new TomcatWebappPathDetector();

    @Getter
    private WebAppSettings webAppSettings;
    @Getter
    private AgentOptions agentOptions;

    /**
     * agentArgs is parsed once here. webAppSettings starts empty and is filled later by
     * initWebappLocation and detectAndConfigureJBoss.
     */
    public SLSettings(String agentArgs) {
        webAppSettings = new WebAppSettings();
        agentOptions = new AgentOptions(agentArgs);
    }

    public boolean execute() {
        // read the json file if exist and set the configuration
        PropertiesFileReader.tryReadPropertiesFile();
        // Only non-empty JSON values are written as properties. Keys missing from the file leave
        // existing properties as they are.
        readConfigurationFromJsonFile();

        //Set velradex properties from the agentOptions.
        //The properties found on the agent options override the properties that were set in the previous steps.
        setSLPropertiesFromAgentOptions();

        // This must come before the token and build session steps, because both the token file and
        // the buildSessionId file locations are resolved from webAppSettings.
        initWebappLocation();

        // This runs after initWebappLocation, so its initJbossLocation call acts on settings that
        // step has already filled.
        detectAndConfigureJBoss();

        callSlPropertiesHelper();

        // Without a valid token no buildSessionId lookup is attempted and the agent stays
        // disabled.
        if (initToken()) {
            // getToken and getTokenData are read only after initToken has returned true.
            return new BuildSessionIdResolver(webAppSettings, getToken(), getTokenData().getServer()).resolve();
        } else {
            CONSOLE_LOG.error("Please provide valid token. VelraDex is disabled");
            return false;
        }

    }

    private void callSlPropertiesHelper() {
        // Catching Throwable makes this step best-effort: any failure here, including linkage
        // errors, is logged and startup continues.
        try {
            SlPropertiesHelper.resolve();
            SlPropertiesHelper.updateSystemProperties();
        } catch (Throwable t) {
            CONSOLE_LOG.warn("Could not call SlPropertiesHelper.resolve, maybe because of version rollback ", t);
        }
    }

    private boolean initToken() {
        CONSOLE_LOG.info("[Init token ...");

        try {
            String tokenFile = lookForTokenFile();
            // lookForTokenFile returns null whenever a token property is set, so the token file
            // only matters when no property gives the token.
            String tokenValue = ArgumentFileReader.resolveToken(CIProps.getProperty("sl.token"), tokenFile);
            return applyTokenDataIfValid(tokenValue);
        } catch (Exception e) {
            CONSOLE_LOG.error("Failed to use the specified token. Error:", e);
            CONSOLE_LOG.info("... Init token]");
            return false;
        }
    }

    protected void initWebappLocation(){

        webAppSettings.setWebappLocationPropValue(System.getProperty("sl.webappLocation"));
        webAppSettings.setRunningOnTomcat(WebServersUtils.isRunningOnTomcat());

        if (webAppSettings.isRunningOnTomcat()){
            initTomcatWebAppLocation();
        }

        // The settings are logged only when at least one location or flag was set.
        if (!webAppSettings.isEmpty()) {
            CONSOLE_LOG.info("web-app settings was initialized:" + webAppSettings);
        }
    }


    protected void initTomcatWebAppLocation() {


        // An explicit sl.webappLocation overrides Tomcat path detection, and detection runs only
        // when that property is empty.
        if (StringUtils.isNotEmpty(webAppSettings.getWebappLocationPropValue())){
            // add sl.webappLocation to settings
            webAppSettings.addLocation(webAppSettings.getWebappLocationPropValue());
        }
        else{
            webAppSettings.setTomcatWebappLocations(tomcatPathDetector.detect());
        }
    }

    protected void detectAndConfigureJBoss() {

        // When JBoss is not detected, no property or setting is changed.
        if (!WebServersUtils.isRunningOnJBoss()) {
           return;
        }

        CONSOLE_LOG.info("JBOSS was detected in run command:" + JvmUtils.getRunCommand());

        final String SEPARATOR = ",";
        String jboss_pkgs = System.getProperty(JBOSS_MODULES_PKGS_PROPERTY);
        if (StringUtils.isNotEmpty(jboss_pkgs)) {
            // This is a substring check, so any existing entry containing "io.velradex" counts as
            // present and prevents a duplicate append.
            if (jboss_pkgs.contains(VELRADEX_PKG)) {
                CONSOLE_LOG.info("The systemProperty '{}' already contains velradex package settings:'{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
                return;
            }
            // Example: "org.jboss.byteman" becomes "org.jboss.byteman,io.velradex".
            jboss_pkgs = String.format("%s%s%s", jboss_pkgs, SEPARATOR, VELRADEX_PKG);
        } else {
            // A missing or empty property becomes just "io.velradex".
            jboss_pkgs = VELRADEX_PKG;
        }

        // This step and initJbossLocation run only when the package had to be added. On the
        // already-contains path above, both are skipped.
        System.setProperty(JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
        webAppSettings.initJbossLocation();
        CONSOLE_LOG.info("JBOSS settings: property '{}'='{}', webAppLocation={}", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs, webAppSettings.getWebappLocationPropValue());

    }

    /// return the defaultFilesResolver's token file location or null
    /// null in case of sl.token defined
    private String lookForTokenFile() {
        // if CI sl.token is defined
        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.token")))) {
            // The CI token property returns early, without checking whether sl.tokenFile
            // conflicts.
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.token"));
            return null;
        }

        // if token is defined
        if (StringUtils.isNotEmpty(System.getProperty("sl.token"))) {
            // properties sl.token and sl.tokenFile have a conflict
            if (StringUtils.isNotEmpty(System.getProperty("sl.tokenFile"))) {
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.token", "sl.tokenFile", "sl.tokenFile");
                // Clearing sl.tokenFile keeps the explicit token as the single source.
                System.clearProperty("sl.tokenFile");
            }
            return null;
        }

        // This is reached only when neither the CI nor the plain sl.token property is set.
        return defaultFilesResolver.resolveTokenFileLocation(webAppSettings);
    }

    protected void setSLPropertiesFromAgentOptions() {
        String banner = "Setting SL properties from agent options";
        CONSOLE_LOG.info(String.format("[%s ...", banner));
        // Every parsed key is checked, and only keys the SL filter accepts are applied. Other
        // agent options are ignored here.
        for (String key : agentOptions.getParsedAgentArgs().keySet()) {
            if (SLPropertiesFilter.isSlProperty(key)) {
                CIProps.setProperty(key, agentOptions.getParsedAgentArgs().get(key));
                // the token value is not written to the log in full
                String loggedValue = "sl.token".equals(key)
                        ? TokenTruncated.truncate(agentOptions.getParsedAgentArgs().get(key))
                        : agentOptions.getParsedAgentArgs().get(key);
                CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", key, loggedValue);
            }
        }
        CONSOLE_LOG.info(String.format("... %s]", banner));
    }

    /**
     * Read configuration data from json file if exist and set it for the following agent steps
     */
    private void readConfigurationFromJsonFile() {
        // The default file name is relative, and the log shows DefaultDirs.WORKING_DIR as the
        // default location.
        String configurationFile = SystemPropertiesHelper.getStrProperty("sl.config.file", "velradex-configuration.json");
        CONSOLE_LOG.info("SLSettings: Trying to resolve configuration from file {}, default file location: {}", configurationFile, DefaultDirs.WORKING_DIR);

        // Load errors are reported to AgentLifeCycle with ConfigurationManager.class as the
        // source. A null result means nothing is applied.
        BootstrapperConfigurationData configurationData = SLAgentConfigurationFileReader.loadConfigurationFromFile(configurationFile, BootstrapperConfigurationData.class,
                ((errMsg, e) -> AgentLifeCycle.notifyException(ConfigurationManager.class, errMsg, e)));

        if (configurationData != null) {
            CONSOLE_LOG.info("Resolved configuration {} from file {}", configurationData, configurationFile);
            // set the configuration properties
            if (StringUtils.isNotEmpty(configurationData.getToken())) {
                CIProps.setProperty("sl.token", configurationData.getToken());
            }
            if (StringUtils.isNotEmpty(configurationData.getBuildSessionId())) {
                CIProps.setProperty("sl.buildSessionId", configurationData.getBuildSessionId());
            }
            if (StringUtils.isNotEmpty(configurationData.getLabId())) {
                CIProps.setProperty("sl.labId", configurationData.getLabId());
            }
            if (StringUtils.isNotEmpty(configurationData.getCollectorUrl())) {
                CIProps.setProperty("sl.collectorUrl", configurationData.getCollectorUrl());
            }
            if (StringUtils.isNotEmpty(configurationData.getProxy())) {
                CIProps.setProperty("sl.proxy", configurationData.getProxy());
            }
            // getServer returns collectorUrl when that is set. For example, server "a" with
            // collectorUrl "b" writes "b" to both sl.collectorUrl and sl.server.
            if (StringUtils.isNotEmpty(configurationData.getServer())) {
                CIProps.setProperty("sl.server", configurationData.getServer());
            }
        }
    }
}
