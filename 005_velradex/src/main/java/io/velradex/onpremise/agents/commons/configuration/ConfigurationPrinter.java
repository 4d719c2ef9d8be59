/*
 * Logs a configuration between two banner lines, with the descriptor in the first line. Each line
 * in between comes from the map of property converters that the configuration creates.
 */
package io.velradex.onpremise.agents.commons.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Map;

/**
 * Prints a configuration to the agent's log, one property a line, as its property converters
 * give it (secrets masked).
 */
public final class ConfigurationPrinter {

    private static final Logger LOG = LogFactory.getLogger(ConfigurationPrinter.class);

    private ConfigurationPrinter() {
    }

    public static void printConfiguration(SLAgentConfiguration configuration, String descriptor) {
        LOG.info("*************************** {} Configuration **********************************", descriptor);
        for (Map.Entry<String, String> property : configuration.createPropConverters().asMap().entrySet()) {
            // Each entry is logged as its key and its quoted value, so an empty value shows as ''.
            LOG.info("{}: '{}'", property.getKey(), property.getValue());
        }
        LOG.info("************************************************************************************");
    }
}
