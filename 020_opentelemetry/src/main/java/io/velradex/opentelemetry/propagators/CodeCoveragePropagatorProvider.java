/*
 * Exposes CodeCoveragePropagator to OpenTelemetry SDK autoconfiguration, which finds this provider
 * through ServiceLoader registration and uses it when the configured propagator names include the
 * name it returns.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import io.velradex.dependencies.com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

@AutoService(ConfigurablePropagatorProvider.class)
public class CodeCoveragePropagatorProvider implements ConfigurablePropagatorProvider {

  @Override
  public TextMapPropagator getPropagator(@NotNull ConfigProperties configProperties) {
    // The configuration is ignored, and each call builds a new propagator around the coverage
    // factory the agent returns at that moment.
    return new CodeCoveragePropagator(AgentManager.getInstance().getCodeCoverageContextFactory());
  }

  @Override
  public String getName() {
    return CodeCoveragePropagator.SL_CODE_COVERAGE_CONTEXT;
  }
}
