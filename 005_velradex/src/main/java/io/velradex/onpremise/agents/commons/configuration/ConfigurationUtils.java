package io.velradex.onpremise.agents.commons.configuration;

/**
 * Settings read before any configuration is loaded.
 */
public class ConfigurationUtils {

    public static final String JBOSS_MODULE_MODE_PROPERTY = "sl.jbossModuleMode";

    /**
     * True when the agent is set to run as a JBoss module (-Dsl.jbossModuleMode=true).
     */
    public static boolean isJBossModuleModeEnabled() {
        // parseBoolean gives false when the property is unset and for any value but a
        // case-insensitive "true".
        return Boolean.parseBoolean(System.getProperty(JBOSS_MODULE_MODE_PROPERTY));
    }
}
