/*
 * Runs script text through the environment-variable placeholder resolver, then evaluates it with
 * one GroovyShell kept for the evaluator's lifetime and returns the script's result.
 */
package io.velradex.agents.infra.integration.plugin.scripts.groovy;

import io.velradex.dependencies.groovy.lang.GroovyShell;

import io.velradex.agents.infra.integration.plugin.scripts.CodeEvaluator;
import io.velradex.agents.infra.integration.plugin.serialization.EnvVarPlaceholderResolver;

public class GroovyEvaluator implements CodeEvaluator {
    private GroovyShell groovyShell = new GroovyShell();

    @Override
    public Object evaluate(String code) {
        return groovyShell.evaluate(EnvVarPlaceholderResolver.ENVIRONMENT_VARIABLE_RESOLVER.resolve(code));
    }
}
