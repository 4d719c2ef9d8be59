/*
 * Copies JVM system properties whose names start with sl. into a new Properties object, optionally
 * keeping only the names that contain a filter text, and strips wrapping quotes from each value.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import lombok.experimental.UtilityClass;

import java.util.Properties;

/**
 * Selects the sl.* system properties, optionally filtered by name,
 * with wrapping quotes removed from their values.
 */
@UtilityClass
public final class SLPropertiesFilter {

    public static Properties getAll() {
        return select(null);
    }

    public static Properties getSelected(String filter) {
        return select(filter);
    }

    public static Properties getFeaturesProps(){
        return select("sl.featuresData");
    }

    private static Properties select(String filter) {
        Properties slProps = new Properties();
        Properties sysProps = System.getProperties();
        // The system properties are read fresh on every call, so a property set after an earlier
        // call is picked up by the next one.
        for(String property : sysProps.stringPropertyNames()) {
            if(isSlProperty(property)              //consider sl.* properties only
                    && matchFilter(property, filter))   //apply filter if not null or empty
            {
                String value = sysProps.getProperty(property);
                value = StringUtils.removeWrappingQuotes(value);
                slProps.put(property, value);
            }
        }

        return slProps;
    }

    private static boolean matchFilter(String propertyName, String filter) {
        // The filter is a case-insensitive substring test, so "Token" keeps both sl.token and
        // sl.tokenFile; a null or empty filter keeps every sl. property.
        return StringUtils.isNullOrEmpty(filter) ? true : propertyName.toLowerCase().contains(filter.toLowerCase());
    }

    public static boolean isSlProperty(String propertyName) {
        // The prefix test ignores case, so SL.server counts as well as sl.server.
        return propertyName.toLowerCase().startsWith("sl.");
    }
}
