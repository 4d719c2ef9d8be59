/*
 * Reads a test name and an execution ID from the incoming cookie header during extraction and adds
 * them as baggage entries to the returned context, while injection writes nothing. Parsing of the
 * header is delegated to CookieContextPropagatorHelper. Each failure path (missing getter, header
 * or value, or a runtime error while building baggage) returns the given context unchanged.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.opentelemetry.propagators.utils.CookieContextPropagatorHelper;

import java.util.Collection;
import java.util.Collections;

public class CookieContextPropagator implements TextMapPropagator {
    public static final String COOKIE_HEADER_NAME = "cookie";

    @Override
    public Collection<String> fields() {
        return Collections.emptyList();
    }

    @Override
    public <C> void inject(Context context, C carrier, TextMapSetter<C> setter) {
        // Cookies are only read on extraction; nothing is injected
    }

    @Override
    public <C> Context extract(Context context, C carrier, TextMapGetter<C> getter) {
        // A null context yields the root context rather than null, so the caller still gets a
        // usable context.
        if (context == null) {
            return Context.root();
        }

        if (getter == null) {
            return context;
        }

        final String cookieHeader = getter.get(carrier, COOKIE_HEADER_NAME);
        if (cookieHeader == null) {
            return context;
        }

        final Baggage currentBaggage = Baggage.fromContext(context);

        final String testName = CookieContextPropagatorHelper.extractTestName(cookieHeader);
        final String executionId = CookieContextPropagatorHelper.extractExecutionId(cookieHeader);

        // If either value is missing, the context is returned unchanged
        if (testName == null || executionId == null) {
            return context;
        }

        try {
            // Existing baggage entries are kept by building on top of them; absent or empty
            // baggage starts a fresh builder instead.
            final BaggageBuilder baggageBuilder = (currentBaggage != null && !currentBaggage.isEmpty())
                    ? currentBaggage.toBuilder()
                    : Baggage.builder();

            baggageBuilder.put("x-sl-test-name", testName);
            // The execution ID is stored under the session-id key, not an execution-id key, so
            // readers of this baggage must look it up by that name.
            baggageBuilder.put("x-sl-test-session-id", executionId);

            final Context contextWithBaggage = context.with(baggageBuilder.build());

            return contextWithBaggage;
        } catch (RuntimeException e) {
            return context;
        }
    }
}
