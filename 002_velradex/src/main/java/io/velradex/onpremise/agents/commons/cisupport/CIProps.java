package io.velradex.onpremise.agents.commons.cisupport;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

/**
 * Utility for creating CI properties based on SL properties
 */
public class CIProps {

    public static final String CI_PREFIX = "ci.";

    /**
     * prefix of this class name when it is loaded from the shaded test listener classes;
     * ci props are used only in that case
     */
    private static final String CI_TEST_LISTENER_SHADING_PREFIX = "test.io.velradex.";

    /**
     * a boolean system property to indicate whether ci props are active
     */
    public static final String CI_SL_PROPS_ACTIVE = CI_PREFIX + "sl.propertiesActive";

    
    /**
     * Adds the "ci." prefix, e.g. "sl.token" becomes "ci.sl.token".
     */
    public static String toCIPropertyName(String slPropertyName) {
        return CI_PREFIX + slPropertyName;
    }
    
    public static boolean isCIProperty(String propertyName) {
        return propertyName.startsWith(CI_PREFIX);
    }
    
    public static String convertToCIPropertyIfRelevant(String slPropertyName) {
        if(useCIProperties()) {
            return toCIPropertyName(slPropertyName);
        }
        return slPropertyName;
    }

	/**
	 * CI names are used only when the system property is true and this class was loaded under the
	 * shaded test listener package prefix; otherwise names pass through unchanged.
	 */
	private static boolean useCIProperties() {
		if (SystemPropertiesHelper.getBoolProperty(CI_SL_PROPS_ACTIVE)) {
        	return CIProps.class.getName().startsWith(CI_TEST_LISTENER_SHADING_PREFIX);
        }
		return false;
	}
    
}
