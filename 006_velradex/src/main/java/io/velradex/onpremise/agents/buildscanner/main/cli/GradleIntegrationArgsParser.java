/*
 * Turns a parsed command line into GradleIntegrationArguments for the Gradle integration mode by
 * overriding the ModeArgsParser hooks: getOptions supplies the option set from
 * GradleIntegrationOptions, getMode reports GRADLE_INTEGRATE, and createArguments maps the parsed
 * values.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationOptions;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class GradleIntegrationArgsParser extends ModeArgsParser<GradleIntegrationArguments> {

    public GradleIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected GradleIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {
        // The arguments are positional, so their order must match the GradleIntegrationArguments
        // constructor. Value options come back from getParsedOptionValue as Object, are cast to
        // String and are null when omitted; the last two are flags read with hasOption, so
        // omitting them gives false.
        return new GradleIntegrationArguments(getMode(),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.WSPACE),
                (String)cmdLine.getParsedOptionValue(CliConstants.ARGS.CONFIG_FILE),
                (String)cmdLine.getParsedOptionValue(CliConstants.ARGS.PROJECTS_EXCLUDED),
                (String)cmdLine.getParsedOptionValue(CliConstants.ARGS.PROJECTS_INCLUDED),
                (String)cmdLine.getParsedOptionValue(CliConstants.ARGS.PLUGIN_VERSION),
                (String)cmdLine.getParsedOptionValue(CliConstants.ARGS.REPO_CONFIG),
                cmdLine.hasOption(CliConstants.ARGS.USE_ONLY_PROJECT_REPO_SECTION),
                cmdLine.hasOption(CliConstants.ARGS.NON_ZERO_CODE)
        );
    }

    @Override
    protected Options getOptions() {
        return new GradleIntegrationOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.GRADLE_INTEGRATE;
    }
}
