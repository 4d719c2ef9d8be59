/*
 * Builds the pull-request config mode's options from the config mode's shared set for PRCONFIG
 * plus four required options: repository URL, pull request number, latest commit and target
 * branch.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

/**
 * Options of the pull-request config mode: the config mode's shared options and the pull request.
 */
public class PrConfigModeOptions {

    public Options getOptions() {
        Options options = ConfigModeOptions.getCommonOptions(ModesOptions.ExecMode.PRCONFIG);
        // Because all four are required, a missing one makes parse fail and print the help.
        options.addOption(Option.builder(ARGS.REPO_URL).desc(DESC.REPO_URL).hasArg().required().build());
        options.addOption(Option.builder(ARGS.PULL_REQUEST_NUMBER).desc(DESC.PULL_REQUEST_NUMBER).hasArg().required().build());
        options.addOption(Option.builder(ARGS.LATEST_COMMIT).desc(DESC.LATEST_COMMIT).hasArg().required().build());
        options.addOption(Option.builder(ARGS.TARGET_BRANCH).desc(DESC.TARGET_BRANCH).hasArg().required().build());
        return options;
    }
}
