/*
 * Parses the Gradle restore command line into BaseGradleArguments, holding only the workspace path
 * and the non-zero code flag.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.BaseGradleArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.GradleIntegrationOptions;

public class GradleRestorationArgsParser extends ModeArgsParser<BaseGradleArguments> {

    public GradleRestorationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected BaseGradleArguments createArguments(CommandLine cmdLine) throws Exception {
        // getMode supplies GRADLE_RESTORE as the mode stored in the arguments.
        return new BaseGradleArguments(getMode(),
                cmdLine.getParsedOptionValue(CliConstants.ARGS.WSPACE),
                cmdLine.hasOption(CliConstants.ARGS.NON_ZERO_CODE));
    }

    @Override
    protected Options getOptions() {
        // Only the shared Gradle options apply here; the workspace is required among them, so
        // leaving it out fails the parse.
        return GradleIntegrationOptions.getCommonOptions(getMode());
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.GRADLE_RESTORE;
    }
}
