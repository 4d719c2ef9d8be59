package io.velradex.onpremise.agents.commons.main;

import lombok.Generated;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.JvmUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class SLSettings extends SLBaseSettings{

    public static final String JBOSS_MODULES_PKGS_PROPERTY = "jboss.modules.system.pkgs";
    public static final String VELRADEX_PKG = "io.velradex";
    private static final String VELRADEX_DISABLED = "VelraDex is disabled";

    private String webappLocationPropValue;
    private boolean runningOnTomcat = false;

    private AgentOptions agentOptions;

    public SLSettings(String agentArgs) {
        agentOptions = new AgentOptions(agentArgs);
    }

    public boolean execute() {

        PropertiesFileReader.tryReadPropertiesFile();

        setSLPropertiesFromAgentOptions();

        initWebappLocation();

        detectAndConfigureJBoss();

        if (initToken()){
            return initBuildSessionIdSysProperty();
        } else {
            CONSOLE_LOG.error("Please provide valid token. " + VELRADEX_DISABLED);
            return false;
        }
    }

    private boolean initToken() {

        try {
            String tokenFile = lookForTokenFile();
            String tokenValue = ArgumentFileReader.resolve(CIProps.getProperty("sl.token"), tokenFile);

            return applyTokenDataIfValid(tokenValue);
        } catch (Exception e) {
            CONSOLE_LOG.printError("Failed to use the specified token. Error:", e);
            return false;
        }
    }

    protected void initWebappLocation() {
        webappLocationPropValue = System.getProperty("sl.webappLocation");
        if (runningOnTomcat = JvmUtils.isRunningOnTomcat()) {
            if (StringUtils.isNullOrEmpty(webappLocationPropValue)) {
                webappLocationPropValue = "webapps";
                CONSOLE_LOG.info("Using the default value of tomcat war location: '{}'", webappLocationPropValue);
            }
            else {
                CONSOLE_LOG.info("Using systemProperty '{}' value '{}' as a tomcat war location", "sl.webappLocation", webappLocationPropValue);
            }
        }
    }

    protected void detectAndConfigureJBoss() {

        if (JvmUtils.isRunningOnJBoss()) {
            String jboss_pkgs = System.getProperty(JBOSS_MODULES_PKGS_PROPERTY);
            if (StringUtils.isNotEmpty(jboss_pkgs)) {
                // check if velradex packages are already set in jboss module packages
                if (jboss_pkgs.contains(VELRADEX_PKG)) {
                    CONSOLE_LOG.info("The systemProperty '{}' already contains velradex package settings:'{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
                    return;
                }

                jboss_pkgs = String.format("%s,%s",jboss_pkgs, VELRADEX_PKG);
            }
            else {
                jboss_pkgs = VELRADEX_PKG;
            }

            System.setProperty(JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
            CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
        }
    }


    private String lookForTokenFile() {

        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.token")))){

            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.token"));
            return null;
        }

        if (StringUtils.isNotEmpty(System.getProperty("sl.token"))){

            // if sl.token is not empty it will be used, unless the sl.tokenFile is also specified
            if (StringUtils.isNotEmpty(System.getProperty("sl.tokenFile"))){

                // clearing the tokenFile on this stage, as token will be used
                CONSOLE_LOG.warning("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.token", "sl.tokenFile", "sl.tokenFile");
                System.clearProperty("sl.tokenFile");
            }

            return null;
        }



        String defaultTokenFileName = null;
        if (StringUtils.isNotEmpty(webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileOnTomcat(webappLocationPropValue);
            } else {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileForWebApp(webappLocationPropValue);
            }
        }
        else {
            defaultTokenFileName = DefaultFileResolver.resolveToken(FileAndFolderUtils.getContainingFolder());
        }

        if (defaultTokenFileName != null){
            System.setProperty("sl.tokenFile", defaultTokenFileName);
        }
        return defaultTokenFileName;
    }

    private boolean initBuildSessionIdSysProperty() {

        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.buildSessionId")))){

            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.buildSessionId"));
            return true;
        }


        if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionId"))){

            // if sl.buildSessionId is not empty it will be used, unless the sl.buildSessionIdFile is also specified
            if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionIdFile"))){

                // clearing the buildSessionIdFile on this stage, as buildSessionId will be used
                CONSOLE_LOG.warning("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.buildSessionId", "sl.buildSessionIdFile", "sl.buildSessionIdFile");
                System.clearProperty("sl.buildSessionIdFile");
            }

            CONSOLE_LOG.info("Using buildSessionId from system property");
            return true;
        }

        // if we got here we should have a build session id file...
        String defaultBuilSessionIdFile = null;
        if (StringUtils.isNotEmpty(webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdOnTomcat(webappLocationPropValue);
            }
            else {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdForWebApp(webappLocationPropValue);
            }
        }
        else {
            defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionId(FileAndFolderUtils.getContainingFolder());
        }

        if (defaultBuilSessionIdFile != null){
            System.setProperty("sl.buildSessionIdFile", defaultBuilSessionIdFile);
            return true;
        }

        CONSOLE_LOG.error("Please provide build session id. {}", VELRADEX_DISABLED);
        return false;
    }

    protected void setSLPropertiesFromAgentOptions() {

        for (String key: agentOptions.getParsedAgentArgs().keySet()){
            if (SLPropertiesFilter.isSlProperty(key)) {
                CIProps.setProperty(key, (String) agentOptions.getParsedAgentArgs().get(key));
                CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", key, agentOptions.getParsedAgentArgs().get(key));
            }
        }
    }

    @Generated
    public AgentOptions getAgentOptions() {
        return agentOptions;
    }
}
