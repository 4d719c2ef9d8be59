/*
 * Runs the plugin integration steps in a fixed order: check the workspace, locate the root build
 * script, evaluate and validate the token, then hand the evaluated token to the script integrator.
 * Each failed step logs its problems and returns false, so no later step runs and no script is
 * touched. Restoring skips every check and goes straight to the root script's integrator. The
 * finder and validator are injected through the second constructor, and the no-argument
 * constructor builds default instances.
 */
package io.velradex.agents.infra.integration.plugin;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.model.IntegrationParams;
import io.velradex.agents.infra.integration.plugin.scripts.BuildScriptFinder;
import io.velradex.agents.infra.integration.plugin.scripts.BuildScriptIntegrator;
import io.velradex.agents.infra.integration.plugin.scripts.CodeEvaluator;
import io.velradex.agents.infra.integration.plugin.scripts.StringEvaluator;
import io.velradex.agents.infra.integration.plugin.scripts.groovy.GroovyEvaluator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class PluginIntegration {

    private static final Logger LOGGER = IntegrationLogger.getLogger();

    /**
     * Starts every listed problem on its own indented line. For example, errors "a" and "b" log as
     * "\n\t=> a\n\t=> b".
     */
    public static final String ERROR_PREFIX = "\n\t=> ";
    private final BuildScriptFinder buildScriptFinder;
    private final WorkspaceValidator workspaceValidator;

    public PluginIntegration() {
        this(new BuildScriptFinder(),
                new WorkspaceValidator());
    }

    public PluginIntegration
            (BuildScriptFinder buildScriptFinder,
             WorkspaceValidator workspaceValidator) {
        this.buildScriptFinder = buildScriptFinder;
        this.workspaceValidator = workspaceValidator;
    }

    /**
     * Returns true only if every check passes and the build script integrator itself reports
     * success.
     */
    public boolean integrate(IntegrationParams integrationParams) {

        // Validation runs before the root script is looked up, so a missing workspace or one that
        // already holds the plugin stops integration early.
        ValidationResult workspaceValidationResult = workspaceValidator.validate(integrationParams.getWorkspacePath());
        if (!workspaceValidationResult.isValid()) {
            logWorkspaceErrors(workspaceValidationResult);
            return false;
        }

        BuildScriptIntegrator buildScriptIntegrator = buildScriptFinder.findRootScript(integrationParams.getWorkspacePath());

        VelraDexPluginInfo pluginInfo = integrationParams.getPluginInfo();

        final String evaluatedToken = evaluateToken(pluginInfo);
        if (evaluatedToken == null) {
            return false;
        }

        // The parsed token is used only for validation. The integrator receives the evaluated
        // string, not the parsed data.
        final TokenData tokenData = TokenParser.parseAndValidate(evaluatedToken);
        if (!tokenData.isValid()) {
            logTokenErrors(tokenData);
            return false;
        }

        return buildScriptIntegrator.integrate(pluginInfo, evaluatedToken);
    }

    /**
     * Does no workspace or token validation. The result is whatever the root script's integrator
     * reports.
     */
    public boolean restore(String workspacePath) {

        BuildScriptIntegrator buildScriptIntegrator = buildScriptFinder.findRootScript(workspacePath);

        return buildScriptIntegrator.restoreProject();
    }

    /**
     * Builds a fresh Groovy-backed evaluator on each call, then evaluates the token and token-file
     * expressions separately. Null is returned only when both evaluations give null. Otherwise
     * ArgumentFileReader chooses the final value from the pair.
     */
    private String evaluateToken(VelraDexPluginInfo pluginInfo) {
        CodeEvaluator codeEvaluator = new GroovyEvaluator();
        StringEvaluator stringEvaluator = new StringEvaluator(codeEvaluator);

        String evaluatedToken = stringEvaluator.evaluate(pluginInfo.getToken());
        String evaluatedTokenFile = stringEvaluator.evaluate(pluginInfo.getTokenFile());

        if ((evaluatedToken == null) && (evaluatedTokenFile == null)) {
            LOGGER.error("Couldn't evaluate the expression passed as neither token nor tokenFile");
            return null;
        }

        return ArgumentFileReader.resolve(evaluatedToken, evaluatedTokenFile);
    }

    /**
     * Joins all workspace errors into a single log entry, each on its own prefixed line.
     */
    private void logWorkspaceErrors(ValidationResult workspaceValidationResult) {
        List<String> errors = workspaceValidationResult.getErrors();
        String message = ERROR_PREFIX + StringUtils.join(errors, ERROR_PREFIX);
        LOGGER.error("Invalid workspace for Gradle integration:" + message);
    }

    /**
     * Only the problem text of each token error is logged.
     */
    private void logTokenErrors(TokenData tokenData) {
        List<String> errors = new ArrayList<>();

        for (TokenError error: tokenData.getValidationErrors()) {
            errors.add(error.getProblem());
        }
        String message = ERROR_PREFIX + StringUtils.join(errors, ERROR_PREFIX);
        LOGGER.error("Invalid VelraDex token:" + message);
    }
}
