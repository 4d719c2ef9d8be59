package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.BaseBuildModeArguments.BuildGeneralAttributes;

/**
 * Parser of the modes that work on a build session (scan, build-end, components): they share the
 * token, build session and proxy options of BaseBuildModeOptions.
 */
public abstract class BuildModeArgsParser<T extends BaseBuildModeArguments> extends ModeArgsParser<T> {

    protected BuildModeArgsParser(CommandLineParser parser) {
        super(parser);
    }

    protected BuildGeneralAttributes parseBuildGeneralAttributes(CommandLine cmdLine) throws Exception {
        // The option names must match those of the modes' options, as an absent option gives null;
        // the order follows the BuildGeneralAttributes constructor.
        return new BuildGeneralAttributes(
                cmdLine.getParsedOptionValue("token"),
                cmdLine.getParsedOptionValue("tokenfile"),
                cmdLine.getParsedOptionValue("buildsessionid"),
                cmdLine.getParsedOptionValue("buildsessionidfile"),
                cmdLine.getParsedOptionValue("proxy"));
    }
}
