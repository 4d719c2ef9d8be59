package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;

/**
 * Gives the code coverage context that travels with the current OpenTelemetry context.
 */
public interface ICodeCoverageContextProvider {

    /**
     * @return the current context's code coverage context, or null when it carries none
     */
    CodeCoverageContext getCodeCoverageContext();
}
