package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import io.velradex.onpremise.agents.props.sources.SlPropertiesSourceConstants;

import java.util.HashMap;
import java.util.Map;

/** The JVM system properties (such as -Dsl.token); the resolved values are written back here. */
public class SystemPropertiesSource implements SlPropertiesSource {

    @Override
    public String getName() {
        return SlPropertiesSourceConstants.SYS_PROPS;
    }

    @Override
    public Map<String, String> getPropertiesMap() {
        // A snapshot of the String-valued properties only (stringPropertyNames). Writing to it
        // does not reach the JVM.
        Map<String, String> properties = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            properties.put(name, System.getProperty(name));
        }
        return properties;
    }

    /** Sets the property unless it already has a value, so a value given to the JVM is kept. */
    public void setPropertyIfNotSet(String name, String value) {
        // A null value is skipped, because System.setProperty throws NullPointerException on null.
        // The property is never cleared.
        if (System.getProperty(name) == null && value != null) {
            System.setProperty(name, value);
        }
    }

    public void setProperty(String name, String value) {
        // Overwrites any value given to the JVM. A null value leaves the property as it is.
        if (value != null) {
            System.setProperty(name, value);
        }
    }
}
