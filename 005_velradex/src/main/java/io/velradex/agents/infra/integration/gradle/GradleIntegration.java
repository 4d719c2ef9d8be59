/*
 * Adds the VelraDex Gradle plugin to a workspace's root build script, or restores that script.
 * integrate runs its steps in a fixed order: it validates the workspace, locates the root script,
 * evaluates the token or token file, and validates the parsed token. It returns false after
 * logging at the first failure, and only when all steps pass does the root script integrator
 * receive the plugin info and the evaluated token. The finder and validator are passed in, so both
 * steps can be replaced.
 */
package io.velradex.agents.infra.integration.gradle;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.plugin.model.IntegrationParams;
import io.velradex.agents.infra.integration.plugin.scripts.BuildScriptFinder;
import io.velradex.agents.infra.integration.plugin.scripts.BuildScriptIntegrator;
import io.velradex.agents.infra.integration.plugin.scripts.CodeEvaluator;
import io.velradex.agents.infra.integration.plugin.scripts.StringEvaluator;
import io.velradex.agents.infra.integration.plugin.scripts.groovy.GroovyEvaluator;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GradleIntegration {

    private final static Logger LOGGER = IntegrationLogger.getLogger();

    /**
     * Placed before each error, so a list of errors is logged one per indented line under its
     * heading.
     */
    public final static String ERROR_PREFIX = "\n\t=> ";

    private final BuildScriptFinder buildScriptFinder;
    private final WorkspaceValidator workspaceValidator;

    public GradleIntegration() {
        this(new BuildScriptFinder(), new WorkspaceValidator());
    }

    public GradleIntegration(BuildScriptFinder buildScriptFinder, WorkspaceValidator workspaceValidator) {
        this.buildScriptFinder = buildScriptFinder;
        this.workspaceValidator = workspaceValidator;
    }


    public boolean integrate(IntegrationParams integrationParams) {
        ValidationResult workspaceValidationResult = workspaceValidator.validate(integrationParams.getWorkspacePath());
        if (!workspaceValidationResult.isValid()) {
            logWorkspaceErrors(workspaceValidationResult);
            return false;
        }

        // The root script is looked up before the token is checked, so the lookup happens even
        // when the token later fails.
        BuildScriptIntegrator buildScriptIntegrator = buildScriptFinder.findRootScript(integrationParams.getWorkspacePath());
        VelraDexPluginInfo pluginInfo = integrationParams.getPluginInfo();

        String evaluatedToken = evaluateToken(pluginInfo);
        // evaluateToken has already logged the reason, so this only stops.
        if (evaluatedToken == null){
            return false;
        }

        TokenData tokenData = TokenParser.parseAndValidate(evaluatedToken);
        if (!tokenData.isValid()) {
            logTokenErrors(tokenData);
            return false;
        }

        // The script integrator receives the evaluated token, not the raw configured expression.
        return buildScriptIntegrator.integrate(pluginInfo, evaluatedToken);
    }


    /**
     * Restoring skips the workspace and token checks and only asks the root script integrator to
     * restore the project.
     */
    public boolean restore(String workspacePath) {
        BuildScriptIntegrator buildScriptIntegrator = buildScriptFinder.findRootScript(workspacePath);
        return buildScriptIntegrator.restoreProject();
    }

    private String evaluateToken(VelraDexPluginInfo pluginInfo) {
        // A new Groovy-backed evaluator is built on each call, and both the token and tokenFile
        // settings pass through it before use.
        CodeEvaluator codeEvaluator = new GroovyEvaluator();
        StringEvaluator stringEvaluator = new StringEvaluator(codeEvaluator);
        String evaluatedToken = stringEvaluator.evaluate(pluginInfo.getToken());
        String evaluatedTokenFile = stringEvaluator.evaluate(pluginInfo.getTokenFile());

        // Fails only when both settings evaluate to null; if either yields a value,
        // ArgumentFileReader.resolve chooses between the direct token and the file.
        if (evaluatedToken == null && evaluatedTokenFile == null) {
            LOGGER.error("Couldn't evaluate the expression passed as neither token nor tokenFile");
            return null;
        }

        return ArgumentFileReader.resolve(evaluatedToken, evaluatedTokenFile);
    }

    private void logWorkspaceErrors(ValidationResult workspaceValidationResult) {
        List<String> errors = workspaceValidationResult.getErrors();
        // The prefix goes before the joined list, so the first error also starts on its own
        // indented line, like the rest.
        String message =  ERROR_PREFIX + StringUtils.join(errors,ERROR_PREFIX);
        LOGGER.error("Invalid workspace for Gradle integration:" + message);
    }

    private void logTokenErrors(TokenData tokenData) {
        List<String> errors = new ArrayList<>();
        // Only each error's problem text is kept for the joined message.
        for(TokenError error : tokenData.getValidationErrors()){
            errors.add(error.getProblem());
        }
        String message =  ERROR_PREFIX + StringUtils.join(errors,ERROR_PREFIX);
        LOGGER.error("Invalid VelraDex token:" + message);
    }

}
