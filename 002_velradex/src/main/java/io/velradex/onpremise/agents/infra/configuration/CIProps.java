package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

public class CIProps {
    public static final String  CI_PREFIX = "ci.";
    public static final String CI_SL_PROPS_ACTIVE = "ci.sl.propertiesActive";

    // Relevant for test usage. To allow local testing using "ci.".
    // CI properties are used only when this class has been shaded under this prefix.
    private static final String CI_TEST_LISTENER_SHADING_PREFIX = "test.io.velradex.";

    /**
     * LOG is used for every CI-name lookup and for every property write.
     */
    private static Logger LOG = LogFactory.getLogger(CIProps.class);

    public static String toCIPropertyName(String slPropertyName){
        return CI_PREFIX + slPropertyName;
    }

    /**
     * A null name throws NullPointerException from startsWith.
     */
    public static boolean isCIProperty(String propertyName){
        return propertyName.startsWith(CI_PREFIX);
    }

    public static String getProperty(String slPropertyName) {
        String actualPropName = convertToCIPropertyIfRelevant(slPropertyName);

        // This logs only when the prefixed name is the one actually read.
        if(isCIProperty(actualPropName))
            LOG.info("Using CI property '{}'", actualPropName);

        return System.getProperty(actualPropName);
    }

    public static void setProperty(String slPropertyName, String propValue) {
        String actualPropName = convertToCIPropertyIfRelevant(slPropertyName);
        LOG.info("Setting property '{}'", actualPropName);
        // System.setProperty throws NullPointerException when propValue is null.
        System.setProperty(actualPropName, propValue);
    }

    public static String convertToCIPropertyIfRelevant(String slPropertyName) {
        if(useCIProperties())
            return toCIPropertyName(slPropertyName);

        return slPropertyName;
    }

    /**
     * CI names apply only when ci.sl.propertiesActive is true and this class has been shaded under
     * test.io.velradex. In that case "sl.token" becomes "ci.sl.token".
     */
    public static boolean useCIProperties(){
        // Read from the system properties directly: SystemPropertiesHelper reads through this class.
        if(Boolean.parseBoolean(System.getProperty(CI_SL_PROPS_ACTIVE))){
            return CIProps.class.getName().startsWith(CI_TEST_LISTENER_SHADING_PREFIX);
        }

        return false;
    }
}
