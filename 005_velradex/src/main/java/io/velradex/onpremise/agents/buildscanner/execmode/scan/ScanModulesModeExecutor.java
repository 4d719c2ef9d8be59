/*
 * Runs a lighter scan mode that lists the packages found under the path arguments instead of
 * building and sending a build map. Its execute keeps only path normalization and component-input
 * validation, and skips the parent's configuration loading, event reporting, remote configuration
 * and Git collection. isTokenRelevant returning false and an empty printTokenErrors turn off token
 * handling.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Collection;
import java.util.StringJoiner;

public class ScanModulesModeExecutor extends ScanModeExecutor {
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final Logger LOG = LogFactory.getLogger(ScanModulesModeExecutor.class);

    public ScanModulesModeExecutor(ScanModeArguments arguments) {
        super(arguments);
    }

    @Override
    public void printTokenErrors(TokenData tokenData) {
        // token not required
    }

    /**
     * Always returns true, whether or not any packages are found; printModules prints a non-empty
     * result to the console.
     */
    @Override
    protected boolean scanFiles() {
        LOG.info("Start scanning for available packages");

        ModulesScanner scanner = new ModulesScanner(getArguments());
        Collection<String> packages = scanner.scan();

        if (packages.isEmpty()) {
            LOG.info("No relevant files for available packages scanning");
        } else {
            LOG.info("Collected packages (size={}):\n{}", packages.size(), ToStringFormatter.toString(packages));
            printModules(packages);
        }
        return true;
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }

    @Override
    public boolean execute() {
        normalizePathArgs();

        // process and validate input for integrative module - the relevant dependencies data will be used later for scanning
        ComponentsInputHandler componentsInputHandler =
                new ComponentsInputHandler(getArguments().getComponentArguments(), false);
        ValidationResult componentsValidationResult = componentsInputHandler.processAndValidate();
        // Here an invalid input is only printed to the console; no start error is reported,
        // because no event controller is set up in this mode.
        if (!componentsValidationResult.isValid()) {
            return handleInvalidResult(componentsValidationResult, INVALID_DEPS_INPUT_CANNOT_SCAN);
        }
        getArguments().setIntegBuildDependencies(componentsInputHandler.getComponents());

        return scanFiles();
    }


    /**
     * Private copy of the parent's private helper, cut down to writing the console error and
     * returning false.
     */
    private boolean handleInvalidResult(ValidationResult invalidResult, String errorMsg){
        String error = errorMsg + invalidResult.toStringErrors();
        CONSOLE_LOG.error(error);

        return false;
    }

    /**
     * Prints a comma-joined list followed by a numbered list padded to three characters. For
     * modules "a" and "b" the text is "available modules :\na,b\n" followed by "[  1] a" and "[
     * 2] b", each on its own line.
     */
    private void printModules(Collection<String> modules) {
        StringJoiner stringJoiner = new StringJoiner(",", "available modules :\n", "\n");
        StringBuilder modulesListStringBuilder = new StringBuilder();
        int i = 1;
        for (String module : modules) {
            stringJoiner.add(module);
            modulesListStringBuilder.append(String.format("[%3s] %s%n", i++, module));
        }

        CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, stringJoiner.toString() + modulesListStringBuilder);
    }
}
