/*
 * Typed readers and writers for named configuration settings: every getter reads a raw string
 * through getProperty, which asks CIProps, and converts it to a string, boolean or int. When the
 * value is absent or cannot be converted, it falls back to a caller default or to the class-wide
 * defaults. The setters write straight to JVM system properties with System.setProperty.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class SystemPropertiesHelper {
    public static final String DEFAULT_STR_ATTR_VALUE = "";
    public static final boolean DEFAULT_BOOL_ATTR_VALUE = false;
    /**
     * Integer.MIN_VALUE serves as the unconfigured int, so callers of the one-argument
     * getIntProperty can tell a missing value from any ordinary number.
     */
    public static final int DEFAULT_INT_ATTR_VALUE = Integer.MIN_VALUE;

    public static void setProperty(String propName, int value)
    {
        System.setProperty(propName, Integer.toString(value));
    }

    public static void setProperty(String propName, boolean value)
    {
        if (value) {
            System.setProperty(propName, "true");
        }
        else {
            System.setProperty(propName, "false");
        }

    }

    public static String getStrProperty(String propName)
    {
        return getStrProperty(propName, DEFAULT_STR_ATTR_VALUE);
    }

    public static String getStrProperty(String propName, String attrDefault)
    {
        String propValue;
        // An empty string counts as unset, so a property set to "" yields attrDefault rather than
        // "".
        if (StringUtils.isNotEmpty(propValue = getProperty(propName))) {
            return propValue;
        }
        return attrDefault;
    }


    public static String getStrPropertyIfExists(String propName)
    {
        // Passing null as the default makes missing and empty values both come back as null.
        return getStrProperty(propName, null);
    }

    public static boolean getBoolProperty(String propName)
    {
        return getBoolProperty(propName, DEFAULT_BOOL_ATTR_VALUE);
    }

    public static boolean getBoolProperty(String propName, boolean attrDefault)
    {
        Boolean propValue = getBoolObjectProperty(propName);
        if (propValue != null) {
            return propValue;
        }
        return attrDefault;
    }

    public static Boolean getBoolObjectProperty(String propName)
    {
        final String value = getProperty(propName);

        // Only true or false in any letter case are accepted; a value like yes or 1 gives null,
        // which the boolean getters turn into their default.
        if ((value != null) && ("false".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))) {
            return Boolean.parseBoolean(value);
        }

        return null;
    }

    public static int getIntProperty(String propName)
    {
        return getIntProperty(propName, DEFAULT_INT_ATTR_VALUE);
    }

    public static int getIntProperty(String propName, int attrDefault)
    {
        Integer propValue = getIntObjectProperty(propName);
        if (propValue != null) {
            return propValue;
        }
        return attrDefault;
    }

    public static Integer getIntObjectProperty(String propName)
    {
        final String value = getProperty(propName);

        if ((value == null) || (value.length() == 0)) {
            return null;
        }

        // Integer parsing does no trimming, so " 42", "4.2" or an out-of-range "3000000000" all
        // throw NumberFormatException and come back as null, the same as a missing value.
        try {
            return new Integer(value);
        }
        catch (NumberFormatException nfe) {
            // not a number: treated as missing
        }

        return null;
    }

    public static String getProperty(String slPropertyName) {
        return CIProps.getProperty(slPropertyName);
    }
}
