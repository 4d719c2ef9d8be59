package io.velradex.onpremise.agents.instrumentation.bytecode;

/**
 * Lists each build configuration value the generated configuration class exposes, paired with the
 * name of the String getter created for it.
 */
public enum ConfigurationProperty {
    BUILD_SESSION_ID("getBuildSessionId"),
    TOKEN("getToken"),
    TOKEN_FILE("getTokenFile"),
    APP_NAME("getAppName"),
    BRANCH_NAME("getBranchName"),
    BUILD_NAME("getBuildName"),
    LAB_ID("getLabId"),
    SERVER("getServer"),
    MODULE_NAME("getModuleName"),
    CUSTOMER_ID("getCustomerId"),
    CONFIGURATION_FILE("getConfigurationFile"),
    STATIC_PARAMS("getStaticParams");


    /**
     * Used verbatim as the generated method name, so it must match the corresponding method of the
     * spi Configuration interface.
     */
    private final String spiMethodName;

    ConfigurationProperty(String spiMethodName) {
        this.spiMethodName = spiMethodName;
    }

    public String getSpiMethodName() {
        return spiMethodName;
    }
}
