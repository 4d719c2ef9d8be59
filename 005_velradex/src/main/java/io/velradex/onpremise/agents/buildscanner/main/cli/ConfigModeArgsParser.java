/*
 * Turns the config mode's command line, checked against ConfigModeOptions, into
 * ConfigModeArguments. Each option is read as a string, and the non-zero code option is read as a
 * presence flag.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeOptions;

public class ConfigModeArgsParser extends ModeArgsParser<ConfigModeArguments> {

    public ConfigModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected ConfigModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // The values go into the constructor by position, so swapping two string options here,
        // e.g. branch and build, would compile and assign them to the wrong fields without any
        // error.
        return new ConfigModeArguments(getMode(),
                cmdLine.getParsedOptionValue(ARGS.TOKEN),
                cmdLine.getParsedOptionValue(ARGS.TOKEN_FILE),
                cmdLine.getParsedOptionValue(ARGS.APP),
                cmdLine.getParsedOptionValue(ARGS.PROXY),
                cmdLine.hasOption(ARGS.NON_ZERO_CODE),
                cmdLine.getParsedOptionValue(ARGS.BUILD_SESSION_ID_FILE),
                cmdLine.getParsedOptionValue(ARGS.CONFIG_BRANCH),
                cmdLine.getParsedOptionValue(ARGS.CONFIG_BUILD),
                cmdLine.getParsedOptionValue(ARGS.PACKAGES_INCLUDED),
                cmdLine.getParsedOptionValue(ARGS.PACKAGES_EXCLUDED));
    }

    @Override
    protected Options getOptions() {
        // Application, branch and build are required there, so a command line lacking any of them
        // fails in parse before createArguments runs.
        return new ConfigModeOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.CONFIG;
    }
}
