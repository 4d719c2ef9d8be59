/*
 * Builds commons-cli option sets for the Gradle modes. getCommonOptions gives a mode's own option,
 * the required workspace and the non-zero code flag, and the restore parser uses that set alone.
 * getOptions starts from it for GRADLE_INTEGRATE and adds the config file and plugin options. Each
 * call returns a new Options object.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

/**
 * Options of the Gradle integration mode; the restoration mode uses the shared ones alone.
 */
public class GradleIntegrationOptions {

    public Options getOptions() {
        Options options = getCommonOptions(ModesOptions.ExecMode.GRADLE_INTEGRATE);
        // Beyond the workspace, only the json config file is required; the project filters, plugin
        // version and repository config are optional.
        options.addOption(Option.builder(ARGS.CONFIG_FILE).desc(DESC.JSON_CONFIG_FILE).hasArg().required().build());
        options.addOption(Option.builder(ARGS.PROJECTS_EXCLUDED).desc(DESC.PROJECTS_EXCLUDED).hasArg().build());
        options.addOption(Option.builder(ARGS.PROJECTS_INCLUDED).desc(DESC.PROJECTS_INCLUDED).hasArg().build());
        options.addOption(Option.builder(ARGS.PLUGIN_VERSION).desc(DESC.GRADLE_PLUGIN_VERSION).hasArg().build());
        options.addOption(Option.builder(ARGS.REPO_CONFIG).desc(DESC.REPO_CONFIG).hasArg().build());
        // This option takes no argument, so it is read as a presence flag.
        options.addOption(Option.builder(ARGS.USE_ONLY_PROJECT_REPO_SECTION).desc(DESC.GRADLE_USE_ONLY_PROJECT_REPO_SECTION).build());
        return options;
    }

    /**
     * Public and static, unlike ConfigModeOptions.getCommonOptions, so parsers in other packages,
     * such as GradleRestorationArgsParser, can call it.
     */
    public static Options getCommonOptions(ModesOptions.ExecMode execMode) {
        Options options = new Options();
        options.addOption(execMode.createOption());
        options.addOption(Option.builder(ARGS.WSPACE).desc(DESC.GRADLE_WSPACE).hasArg().required().build());
        options.addOption(Option.builder(ARGS.NON_ZERO_CODE).desc(DESC.NON_ZERO_CODE).build());
        return options;
    }
}
