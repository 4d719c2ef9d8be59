/*
 * Abstraction for running a code string and returning its resulting value.
 */
package io.velradex.agents.infra.integration.plugin.scripts;

public interface CodeEvaluator {
    Object evaluate(String code) throws Exception;
}
