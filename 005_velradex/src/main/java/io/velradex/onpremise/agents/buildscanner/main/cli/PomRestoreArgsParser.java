/*
 * Turns parsed command-line values for the pom restore mode into PomRestoreArguments, using the
 * option set from PomRestoreOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomRestoreOptions;

public class PomRestoreArgsParser extends ModeArgsParser<PomRestoreArguments> {

    public PomRestoreArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PomRestoreArguments createArguments(CommandLine cmdLine) throws Exception {
        // Absent means recursive; only a value equal to "true", ignoring case, keeps it on, so
        // "no" or "1" both give false.
        boolean recursive = Boolean.parseBoolean(cmdLine.getOptionValue("recursive", "true"));

        // Workspace path is null when not given; the error-code flag depends only on whether the
        // option appears.
        return new PomRestoreArguments(
                recursive, getMode(),
                cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.hasOption("enableNoneZeroErrorCode")
        );
    }

    @Override
    protected Options getOptions() {
        return new PomRestoreOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        // Tied to the constant whose long alias is restorePom.
        return ModesOptions.ExecMode.RESTORE;
    }
}
