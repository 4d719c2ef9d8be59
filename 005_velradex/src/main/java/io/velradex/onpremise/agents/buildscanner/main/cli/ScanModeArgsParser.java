/*
 * Turns parsed command-line values into ScanModeArguments for whichever mode it was built with,
 * drawing shared build attributes from the BuildModeArgsParser base. The mode given to the
 * constructor picks the option set through ScanModeOptions and is stored in the result and
 * reported by getMode. Two values get extra handling: the component file accepts a deprecated
 * option name, and the module path length falls back to a default.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeOptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class ScanModeArgsParser extends BuildModeArgsParser<ScanModeArguments> {
    /**
     * Set once in the constructor; both getOptions and createArguments read it, so one class
     * serves any mode passed in.
     */
    private ModesOptions.ExecMode execMode;
    /**
     * Static, so every parser instance shares one console logger.
     */
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public ScanModeArgsParser(CommandLineParser parser, ModesOptions.ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ScanModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // Here recursive is a presence flag, off unless given, unlike the pom parsers where it is
        // a value defaulting to true; getArgList passes along whatever was left after option
        // parsing.
        return new ScanModeArguments(execMode,
                parseBuildGeneralAttributes(cmdLine),
                cmdLine.getParsedOptionValue("server"),
                cmdLine.getParsedOptionValue("customerid"),
                cmdLine.getParsedOptionValue("workspacepath"),
                cmdLine.getParsedOptionValue("branch"),
                cmdLine.getParsedOptionValue("build"),
                cmdLine.getParsedOptionValue("appname"),
                cmdLine.getParsedOptionValue("moduleName"),
                parseComponentFile(cmdLine),
                cmdLine.hasOption("recursive"),
                cmdLine.getParsedOptionValue("packagesincluded"),
                cmdLine.getParsedOptionValue("packagesexcluded"),
                cmdLine.getParsedOptionValue("filesincluded"),
                cmdLine.getParsedOptionValue("filesexcluded"),
                cmdLine.hasOption("enableNoneZeroErrorCode"),
                cmdLine.getParsedOptionValue("pathToMetaJson"),
                cmdLine.getParsedOptionValue("propertiesFileName"),
                cmdLine.hasOption("noPropertiesFile"),
                cmdLine.getParsedOptionValue("scmProvider"),
                cmdLine.getParsedOptionValue("scmVersion"),
                cmdLine.getParsedOptionValue("scmBaseUrl"),
                cmdLine.getParsedOptionValue("scm"),
                parseModulePathLengthValue(cmdLine),
                cmdLine.getParsedOptionValue("sourcePath"),
                cmdLine.getParsedOptionValue("customFilterFile"),
                cmdLine.getArgList()
        );
    }

    /**
     * componentfile wins when both names are given, and then no deprecation notice is logged;
     * dependenciesFile is used only as a fallback, and null means neither was supplied.
     */
    private String parseComponentFile(CommandLine cmdLine) throws Exception {
        if (cmdLine.hasOption("componentfile")) {
            return cmdLine.getParsedOptionValue("componentfile");
        } else if (cmdLine.hasOption("dependenciesFile")) {
            CONSOLE_LOG.info("Option '{}' is deprecated, the option '{}' should be used instead", "dependenciesFile", "componentfile");
            return cmdLine.getParsedOptionValue("dependenciesFile");
        } else {
            return null;
        }
    }

    /**
     * Uses 2 when the option is absent; a parsed value goes through intValue, so a non-integer
     * number such as 3.7 becomes 3.
     */
    private Integer parseModulePathLengthValue(CommandLine cmdLine) throws Exception {
        Number modulePathLength = cmdLine.getParsedOptionValue("modulePathLength");
        return modulePathLength != null ? modulePathLength.intValue() : 2;
    }

    @Override
    protected Options getOptions() {
        // The option set depends on the stored mode, so two parsers with different modes can
        // accept different options.
        return new ScanModeOptions(execMode).getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return execMode;
    }
}
