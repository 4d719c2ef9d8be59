/*
 * Finds JaCoCo's propertyName setting. The plugin-level configuration is checked first, then each
 * execution's configuration in order, and the first non-blank value wins. When none is found, the
 * configuration object keeps its own default.
 */
package io.velradex.onpremise.agents.plugin.jacoco;

import org.apache.maven.model.Plugin;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Reads the JaCoCo plugin's configuration: the property its agent line goes to
 * (<code>propertyName</code>, argLine when not set).
 */
public final class JacocoPluginHandler {

    private JacocoPluginHandler() {
    }

    public static JacocoPluginConfiguration parse(Plugin jacocoPlugin) {
        JacocoPluginConfiguration configuration = new JacocoPluginConfiguration();
        String propertyName = propertyName(jacocoPlugin.getConfiguration());
        // Stops at the first value found. For example, no plugin-level value and executions [none,
        // "jacocoArgs"] give "jacocoArgs".
        for (int i = 0; propertyName == null && i < jacocoPlugin.getExecutions().size(); i++) {
            propertyName = propertyName(jacocoPlugin.getExecutions().get(i).getConfiguration());
        }
        if (propertyName != null) {
            configuration.setPropertyName(propertyName);
        }
        return configuration;
    }

    private static String propertyName(Object configuration) {
        // A configuration that is not an Xpp3Dom, null included, counts as not set. So does a
        // blank value; a set value is trimmed.
        if (configuration instanceof Xpp3Dom) {
            Xpp3Dom child = ((Xpp3Dom) configuration).getChild("propertyName");
            if (child != null && child.getValue() != null && !child.getValue().trim().isEmpty()) {
                return child.getValue().trim();
            }
        }
        return null;
    }
}
