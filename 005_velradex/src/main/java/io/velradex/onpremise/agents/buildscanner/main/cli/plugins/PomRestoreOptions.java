/*
 * Builds the command-line options that the pom modes share, with the mode's own option added
 * first.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

/**
 * Options of the pom restore mode; the pom integration mode adds its own to these.
 */
public class PomRestoreOptions {

    public Options getOptions() {
        return getOptions(ModesOptions.ExecMode.RESTORE);
    }

    /**
     * The mode passed in decides which mode option is added, so the integration options reuse this
     * set under their own mode. Each call makes a new Options object that the caller may extend.
     */
    protected Options getOptions(ModesOptions.ExecMode execMode) {
        Options options = new Options();
        options.addOption(execMode.createOption());
        options.addOption(Option.builder(ARGS.WSPACE).desc(DESC.POM_WSPACE).hasArg().required().build());
        // Recursion takes its value as an argument rather than acting as a flag, and it can be
        // given by a short or a long name.
        options.addOption(Option.builder(ARGS.RECURSIVE_SHORT).longOpt(ARGS.RECURSIVE).desc("Search the pom files in the sub-folders too (true/false, default true)").hasArg().build());
        options.addOption(Option.builder(ARGS.NON_ZERO_CODE).desc(DESC.NON_ZERO_CODE).build());
        return options;
    }
}
