/*
 * Maps a parsed command line onto ScanModeArguments for whatever ExecMode the caller passes in.
 * getOptions builds the option set for that mode through ScanModeOptions. createArguments reads
 * each option, resolves the component file from its current or deprecated name and defaults the
 * module path length. Shared build attributes come from the inherited parseBuildGeneralAttributes.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeOptions;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;

public class ScanModeArgsParser extends BuildModeArgsParser<ScanModeArguments> {

    /**
     * Set once in the constructor and then used for the arguments, the option set and getMode, so
     * the same class can be built for any mode.
     */
    private ModesOptions.ExecMode execMode;

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public ScanModeArgsParser(CommandLineParser parser, ModesOptions.ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ScanModeArguments createArguments(CommandLine cmdLine) throws Exception {
        // The constructor call is positional and many neighbouring parameters are Strings, so
        // swapping two lines still compiles but hands one option's value to another parameter.
        // Omitted value options arrive as null and omitted flags as false, and getArgList passes
        // on the leftover arguments that matched no option.
        return new ScanModeArguments(execMode,
                parseBuildGeneralAttributes(cmdLine),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SERVER),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.CUSTOMER),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.WSPACE),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCAN_BRANCH),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCAN_BUILD),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.APP),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.MODULE_NAME),
                parseComponentFile(cmdLine),
                cmdLine.hasOption(CliConstants.ARGS.RECURSIVE),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.PACKAGES_INCLUDED),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.PACKAGES_EXCLUDED),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCAN_FILES_INCLUDED),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCAN_FILES_EXCLUDED),
                cmdLine.hasOption(CliConstants.ARGS.NON_ZERO_CODE),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.PATH_TO_META_JSON),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.PROPS_FILE),
                cmdLine.hasOption(CliConstants.ARGS.NO_PROPS_FILE),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCM_PROVIDER),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCM_VERSION),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCM_BASE_URL),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SCM),
                parseModulePathLengthValue(cmdLine),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.SOURCE_PATH),
                (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.CUSTOM_FILTER_FILE),
                cmdLine.getArgList()
        );
    }

    private String parseComponentFile(CommandLine cmdLine) throws Exception {
        // COMPONENT_FILE wins when both names are given; the old name is read only as a fallback
        // and logs "Option 'dependenciesFile' is deprecated, the option 'componentfile' should be
        // used instead". With neither name present, the result is null.
        if (cmdLine.hasOption(CliConstants.ARGS.COMPONENT_FILE)) {
            return (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.COMPONENT_FILE);
        } else if (cmdLine.hasOption(CliConstants.ARGS.DEPENDENCIES_FILE)) {
            CONSOLE_LOG.info("Option '{}' is deprecated, the option '{}' should be used instead", CliConstants.ARGS.DEPENDENCIES_FILE, CliConstants.ARGS.COMPONENT_FILE);
            return (String) cmdLine.getParsedOptionValue(CliConstants.ARGS.DEPENDENCIES_FILE);
        }
        return null;
    }

    private Integer parseModulePathLengthValue(CommandLine cmdLine) throws Exception {
        // The key is a literal rather than a CliConstants entry. The cast expects the option to be
        // parsed as a number, and intValue drops any fraction: for example, 3 stays 3, and an
        // absent option gives the default 2.
        Number modulePathLength = (Number) cmdLine.getParsedOptionValue("modulePathLength");
        return modulePathLength != null ? modulePathLength.intValue() : 2;
    }

    @Override
    protected Options getOptions() {
        return new ScanModeOptions(execMode).getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return execMode;
    }
}
