/*
 * Exposes CookieContextPropagator to OpenTelemetry SDK autoconfiguration under the name sl-cookie.
 * The AutoService annotation registers the class for ServiceLoader discovery, and each
 * getPropagator call creates a new propagator, ignoring the configuration properties.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import io.velradex.dependencies.com.google.auto.service.AutoService;

@AutoService(ConfigurablePropagatorProvider.class)
public class CookieContextPropagatorProvider implements ConfigurablePropagatorProvider {
    public final static String SL_COOKIE_CONTEXT = "sl-cookie";

    @Override
    public TextMapPropagator getPropagator(ConfigProperties configProperties) {
        return new CookieContextPropagator();
    }

    @Override
    public String getName() {
        return SL_COOKIE_CONTEXT;
    }
}
