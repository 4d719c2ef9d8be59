/*
 * Builds the command-line options of the pom integration mode. It takes the restore mode's
 * workspace, recursion and exit-code options, tagged with the POM mode instead of RESTORE, and
 * adds the integration's own.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.plugins;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

public class PomIntegrationOptions extends PomRestoreOptions {

    @Override
    public Options getOptions() {
        Options options = getOptions(ModesOptions.ExecMode.POM);
        // Config file and plugin version are the only added options marked required, so parsing
        // fails without them. The parent-pom flag takes no value, and the local repository path
        // and the token are optional.
        options.addOption(Option.builder(ARGS.CONFIG_FILE).desc(DESC.POM_CONFIG_FILE).hasArg().required().build());
        options.addOption(Option.builder(ARGS.PLUGIN_VERSION).desc(DESC.POM_PLUGIN_VERSION).hasArg().required().build());
        options.addOption(Option.builder(ARGS.MODIFY_PARENT_POM).desc(DESC.MODIFY_PARENT_POM).build());
        options.addOption(Option.builder(ARGS.MAVEN_LOCAL_REPO_PATH).desc(DESC.MAVEN_LOCAL_REPO_PATH).hasArg().build());
        options.addOption(Option.builder(ARGS.INTEGRATION_TOKEN).desc(DESC.TOKEN).hasArg().build());
        return options;
    }
}
