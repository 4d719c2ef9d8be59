/*
 * Attaches a code coverage context to an incoming OpenTelemetry context when the baggage already
 * in that context carries a test id, so later code can find it under
 * CodeCoverageContextProvider.codeCoverageContextKey. The propagator keeps only the factory it is
 * given and builds one coverage context for each extract call that finds a test id.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.api.baggage.Baggage;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.propagation.TextMapGetter;
import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.context.propagation.TextMapSetter;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.jetbrains.annotations.Nullable;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.opentelemetry.CodeCoverageContextProvider;
import io.velradex.opentelemetry.baggage.BaggageUtils;

import java.util.Collection;
import java.util.Collections;

public class CodeCoveragePropagator implements TextMapPropagator {

  /**
   * Also returned as the provider name, so it is the name used to select this propagator in
   * configuration.
   */
  public static final String SL_CODE_COVERAGE_CONTEXT = "sl-code-coverage-context";

  private final CodeCoverageContextFactory codeCoverageContextFactory;

  public CodeCoveragePropagator(CodeCoverageContextFactory codeCoverageContextFactory) {
    this.codeCoverageContextFactory = codeCoverageContextFactory;
  }

  @Override
  public Collection<String> fields() {
    return Collections.singleton(SL_CODE_COVERAGE_CONTEXT);
  }

  @Override
  public <C> void inject(@NotNull Context context, @Nullable C c, @NotNull TextMapSetter<C> textMapSetter) {
    // currently do nothing
  }

  @Override
  public <C> Context extract(@NotNull Context context, @Nullable C c, @NotNull TextMapGetter<C> textMapGetter) {
    // The carrier and getter are never read: the test id comes only from baggage already in the
    // incoming context, so one is found only if baggage was put there before this call.
    Baggage baggage = Baggage.fromContext(context);
    TestId testIdFromBaggage = BaggageUtils.getTestIdFromBaggage(baggage);

    // With no test id the context is returned unchanged and the factory is not called.
    if (testIdFromBaggage.isEmpty()) {
      return context;
    }

    CodeCoverageContext codeCoverageContext = codeCoverageContextFactory.createSpanTestContext(testIdFromBaggage, null);
    return context.with(CodeCoverageContextProvider.codeCoverageContextKey, codeCoverageContext);
  }

}
