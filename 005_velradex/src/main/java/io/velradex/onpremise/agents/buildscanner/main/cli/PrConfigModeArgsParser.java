/*
 * Turns parsed command-line values for the pull-request configuration mode into
 * PrConfigModeArguments, using the option set from PrConfigModeOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.PrConfigModeOptions;

public class PrConfigModeArgsParser extends ModeArgsParser<PrConfigModeArguments> {

    public PrConfigModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PrConfigModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // Arguments are passed by position, so their order must match the PrConfigModeArguments
        // constructor; each valued option left out of the command line comes back null, and
        // enableNoneZeroErrorCode is a presence-only flag rather than a value.
        return new PrConfigModeArguments(getMode(),
                cmdLine.getParsedOptionValue("token"),
                cmdLine.getParsedOptionValue("tokenfile"),
                cmdLine.getParsedOptionValue("appname"),
                cmdLine.getParsedOptionValue("proxy"),
                cmdLine.hasOption("enableNoneZeroErrorCode"),
                cmdLine.getParsedOptionValue("packagesincluded"),
                cmdLine.getParsedOptionValue("packagesexcluded"),
                cmdLine.getParsedOptionValue("repoUrl"),
                cmdLine.getParsedOptionValue("pullRequestNumber"),
                cmdLine.getParsedOptionValue("latestCommit"),
                cmdLine.getParsedOptionValue("targetBranch"),
                cmdLine.getParsedOptionValue("buildsessionidfile")
        );
    }

    @Override
    protected Options getOptions() {
        return new PrConfigModeOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        // Fixed to PRCONFIG, unlike the scan parser, whose mode comes from its constructor.
        return ModesOptions.ExecMode.PRCONFIG;
    }
}
