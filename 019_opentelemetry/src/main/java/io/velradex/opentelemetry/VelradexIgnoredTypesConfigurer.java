package io.velradex.opentelemetry;

import io.opentelemetry.instrumentation.api.config.Config;
import io.opentelemetry.javaagent.extension.ignore.IgnoredTypesBuilder;
import io.opentelemetry.javaagent.extension.ignore.IgnoredTypesConfigurer;
import io.velradex.dependencies.com.google.auto.service.AutoService;

/**
 * This configurer will instruct the java agent to skip instrumentation of the specified package
 * prefixes.
 */
@AutoService(IgnoredTypesConfigurer.class)
public class VelradexIgnoredTypesConfigurer implements IgnoredTypesConfigurer {

    /**
     * The trailing dot limits matching to this package tree and not to names that merely start
     * with the same letters.
     */
    public static final String VELRADEX_PACKAGE_PREFIX = "io.velradex.";

    @Override
    public void configure(Config config, IgnoredTypesBuilder builder) {
        // Keeps the agent from instrumenting its own classes, which would otherwise be traced as
        // application code.
        builder.ignoreClass(VELRADEX_PACKAGE_PREFIX);
    }
}
