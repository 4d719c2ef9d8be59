/*
 * Evaluates a string expression by quoting it with StringUtils.inQuotes, running it through the
 * given CodeEvaluator and returning the result's toString, or null on null input or any failure.
 */
package io.velradex.agents.infra.integration.plugin.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import io.velradex.dependencies.org.slf4j.Logger;

public class StringEvaluator {
    private static final Logger LOGGER = IntegrationLogger.getLogger();

    private CodeEvaluator codeEvaluator;

    public StringEvaluator(CodeEvaluator codeEvaluator) {
        this.codeEvaluator = codeEvaluator;
    }

    public String evaluate(String stringExpression) {
        if (stringExpression == null) {
            return null;
        }

        try {
            // A null result from the evaluator makes toString throw, which the catch below also
            // turns into a logged null.
            return codeEvaluator.evaluate(StringUtils.inQuotes(stringExpression)).toString();
        } catch (Exception ex) {
            LOGGER.error("Error during evaluation of expression: \"{}\", error: {}", stringExpression, ex);
            return null;
        }
    }
}
