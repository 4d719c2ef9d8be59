/*
 * Parses the build-end command line, checked against BuildendOptions, into BuildendArguments: the
 * shared build session attributes plus the build's outcome.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.apache.commons.cli.ParseException;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BuildendOptions;

public class BuildendArgsParser extends BuildModeArgsParser<BuildendArguments> {

    public BuildendArgsParser(CommandLineParser parser) {
        super(parser);
    }

    /**
     * Exactly one of -ok and -failed tells how the build ended.
     */
    @Override
    protected BuildendArguments createArguments(CommandLine cmdLine) throws Exception {
        boolean ok = cmdLine.hasOption(ARGS.BUILD_OK);
        // Comparing the two flags catches both bad cases: neither given (false == false) and both
        // given (true == true).
        if (ok == cmdLine.hasOption(ARGS.BUILD_FAILED)) {
            // A ParseException goes to ModeArgsParser.parse, which prints it with the help and
            // returns null.
            throw new ParseException("Exactly one of '-" + ARGS.BUILD_OK + "' or '-" + ARGS.BUILD_FAILED + "' must be given");
        }
        // Passing the check, ok alone gives the outcome: -ok means true, and -failed alone means
        // false.
        return new BuildendArguments(getMode(), parseBuildGeneralAttributes(cmdLine), ok);
    }

    @Override
    protected Options getOptions() {
        return new BuildendOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.BUILDEND;
    }
}
