/*
 * Turns parsed command-line values for the pom integration mode into a PomIntegrationArguments
 * object, using the option set from PomIntegrationOptions.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.plugins.PomIntegrationOptions;

public class PomIntegrationArgsParser extends ModeArgsParser<PomIntegrationArguments> {

    public PomIntegrationArgsParser(CommandLineParser parser) {
        super(parser);
    }

    @Override
    protected PomIntegrationArguments createArguments(CommandLine cmdLine) throws Exception {
        // Defaults to recursive when the option is absent; Boolean.parseBoolean yields true only
        // for "true" in any letter case, so a value like "yes" turns recursion off.
        boolean recursive = Boolean.parseBoolean(cmdLine.getOptionValue("recursive", "true"));

        // Absent valued options come back null; the two flags are true only when the option is
        // present.
        return new PomIntegrationArguments(
                recursive, getMode(), cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.hasOption("enableNoneZeroErrorCode"),
                cmdLine.getParsedOptionValue("configfile"),
                cmdLine.getParsedOptionValue("pluginversion"),
                cmdLine.hasOption("modifyParentPom"),
                cmdLine.getParsedOptionValue("mavenLocalRepoPath"),
                cmdLine.getParsedOptionValue("integrationToken")
                );
    }

    @Override
    protected Options getOptions() {
        // A fresh option set is built on each call.
        return new PomIntegrationOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return ModesOptions.ExecMode.POM;
    }
}
