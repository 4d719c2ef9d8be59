/*
 * Returns new Properties holding the JVM system properties whose names start with the SL prefix,
 * optionally narrowed by a substring filter, with wrapping quotes removed from the values. The
 * three public getters all delegate to select and differ only in the filter they pass.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Properties;

public final class SLPropertiesFilter
{
    public static Properties getAll()
    {
        // A null filter matches every SL property.
        return select(null);
    }

    public static Properties getSelected(String filter)
    {
        return select(filter);
    }

    public static Properties getFeaturesProps()
    {
        return select(SLProperties.FeaturesData.PREFIX);
    }
    
    private static Properties select(String filter)
    {
        Properties slProps = new Properties();
        
        Properties sysProps = System.getProperties();
        for(String property: sysProps.stringPropertyNames())
        {
            if (isSlProperty(property) && matchFilter(property, filter))
            {
                String value = sysProps.getProperty(property);
                value = StringUtils.removeWrappingQuotes(value);
                slProps.put(property, value);
            }
        }
        
        return slProps;
    }

    private static boolean matchFilter(String propertyName, String filter) {
        // Case-insensitive substring match anywhere in the name. For example, filter "LOG" matches
        // both sl.log.level and sl.httpDebugLog.
        return StringUtils.isNullOrEmpty(filter) ? true : propertyName.toLowerCase().contains(filter.toLowerCase());
    }

    private static boolean isSlProperty(String propertyName) {
        // The name is lowercased before the prefix check, so "SL.token" also counts as an SL
        // property.
        return propertyName.toLowerCase().startsWith(SLProperties.PREFIX);
    }

    private SLPropertiesFilter()
    {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
