/*
 * Names the resolver matches against a property's recorded source to tell environment variables
 * from system properties.
 */
package io.velradex.onpremise.agents.props.sources;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SlPropertiesSourceConstants {
    public static final String ENV_VARS = "envVars";
    public static final String SYS_PROPS = "sysProps";
}
