/*
 * Looks up the code-coverage context stored under one fixed key in the thread's current
 * OpenTelemetry context and hands it out through the agent's provider interface.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.context.Context;
import io.opentelemetry.context.ContextKey;
import io.opentelemetry.context.ContextStorage;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;

public class CodeCoverageContextProvider implements ICodeCoverageContextProvider {

    public static final ContextKey<CodeCoverageContext> codeCoverageContextKey = ContextKey.named("sl-code-coverage-context");

    public CodeCoverageContextProvider()  {
    }

    @Override
    public CodeCoverageContext getCodeCoverageContext() {
        Context currentContext = ContextStorage.get().current();
        // Yields null when there is no current context or when nothing is stored under the key.
        return currentContext != null ? currentContext.get(codeCoverageContextKey) : null;
    }
}
