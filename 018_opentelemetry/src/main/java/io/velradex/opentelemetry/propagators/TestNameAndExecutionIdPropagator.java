/*
 * Acts as a diagnostic propagator that changes nothing: inject writes to no carrier and extract
 * returns the given context as is. Both pass their arguments to debug, which logs at debug level
 * the baggage and span read from the context, along with the context and carrier themselves.
 * Because fields reports no keys and inject never calls the setter, it adds no headers when
 * combined with other propagators.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.Collections;
import java.util.List;

public class TestNameAndExecutionIdPropagator implements TextMapPropagator {
    private static final Logger LOGGER = LogFactory.getLogger(TestNameAndExecutionIdPropagator.class);

    @Override
    public List<String> fields() {
        return Collections.emptyList();
    }

    public TestNameAndExecutionIdPropagator() {
        LOGGER.debug("init");
    }

    @Override
    public <C> void inject(@NotNull Context context, C carrier, @NotNull TextMapSetter<C> setter) {
        debug("inject", context, carrier, null, setter);
    }

    @Override
    public <C> Context extract(@NotNull Context context, C carrier, @NotNull TextMapGetter<C> getter) {
        debug("extract", context, carrier, getter, null);
        return context;
    }

    /**
     * Logs the getter or setter only when it is non-null; inject passes a null getter and extract
     * passes a null setter, so each action logs just the accessor it was given.
     */
    public <C> void debug(String action, @NotNull Context context, C carrier, TextMapGetter<C> getter, TextMapSetter<C> setter) {
        Baggage baggage = Baggage.fromContext(context);
        Span span = Span.fromContext(context);

        LOGGER.debug("{} baggage: {}", action, baggage);
        LOGGER.debug("{} span: {}", action, span);
        LOGGER.debug("{} context: {}", action, context);
        LOGGER.debug("{} carrier: {}", action, carrier);

        if (getter != null) {
            LOGGER.debug("{} getter: {}", action, getter);
        }

        if (setter != null) {
            LOGGER.debug("{} setter: {}", action, setter);
        }
    }
}
