/*
 * Turns a component command line into ComponentModeArguments: the shared build session attributes,
 * the component ids as a list, and the component file name as given. getMode returns the stored
 * execMode, so the options chosen, the mode recorded in the arguments, and the mode named in parse
 * errors all agree.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeOptions;

import java.util.Arrays;
import java.util.List;

/**
 * One parser serves the components update and delete modes; the mode passed in selects the
 * options and is stored in the arguments.
 */
public class ComponentModeArgsParser extends BuildModeArgsParser<ComponentModeArguments> {

    private final ModesOptions.ExecMode execMode;

    public ComponentModeArgsParser(CommandLineParser parser, ModesOptions.ExecMode execMode) {
        super(parser);
        this.execMode = execMode;
    }

    @Override
    protected ComponentModeArguments createArguments(CommandLine cmdLine) throws Exception {
        String componentIds = cmdLine.getParsedOptionValue(ARGS.COMPONENT_IDS);
        // The ids are split on commas without trimming, e.g. 'a, b' gives 'a' and ' b';
        // ComponentsInputHandler trims them and drops blanks later. The list is null when the
        // option is absent.
        List<String> values = componentIds == null ? null : Arrays.asList(componentIds.split(","));
        return new ComponentModeArguments(execMode, parseBuildGeneralAttributes(cmdLine), values,
                cmdLine.getParsedOptionValue(ARGS.COMPONENT_FILE));
    }

    @Override
    protected Options getOptions() {
        // Any mode other than COMPONENT_DELETE gets the update options.
        return execMode == ModesOptions.ExecMode.COMPONENT_DELETE
                ? new ComponentModeOptions.ComponentDeleteOptions().getOptions()
                : new ComponentModeOptions.ComponentUpdateOptions().getOptions();
    }

    @Override
    public ModesOptions.ExecMode getMode() {
        return execMode;
    }
}
