/*
 * Builds commons-cli option sets for the config mode. getCommonOptions creates the given mode's
 * option plus the options shared by both config modes, and getOptions adds the required branch and
 * build. Each call builds a new Options object, so a caller can add options without affecting
 * others.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.config;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.ARGS;
import io.velradex.onpremise.agents.buildscanner.main.cli.CliConstants.DESC;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

/**
 * Options of the config mode. The shared ones (token, application, proxy...) are used by the
 * pull-request config mode too.
 */
public class ConfigModeOptions {

    public Options getOptions() {
        Options options = getCommonOptions(ModesOptions.ExecMode.CONFIG);
        options.addOption(Option.builder(ARGS.CONFIG_BRANCH).desc(DESC.BRANCH).hasArg().required().build());
        options.addOption(Option.builder(ARGS.CONFIG_BUILD).desc(DESC.BUILD).hasArg().required().build());
        return options;
    }

    /**
     * Package-private, so only classes in this package, such as PrConfigModeOptions, can use it;
     * execMode chooses the mode option that starts the set.
     */
    static Options getCommonOptions(ModesOptions.ExecMode execMode) {
        Options options = new Options();
        options.addOption(execMode.createOption());
        // Neither token option is required, so parsing does not catch a missing token.
        options.addOption(Option.builder(ARGS.TOKEN).desc(DESC.TOKEN).hasArg().build());
        options.addOption(Option.builder(ARGS.TOKEN_FILE).desc(DESC.TOKEN_FILE).hasArg().build());
        // The application is the only required shared option; proxy, packages and the build
        // session id file are optional.
        options.addOption(Option.builder(ARGS.APP).desc(DESC.APP).hasArg().required().build());
        options.addOption(Option.builder(ARGS.PROXY).desc(DESC.PROXY).hasArg().build());
        // This option takes no argument, so it is read with hasOption as a flag.
        options.addOption(Option.builder(ARGS.NON_ZERO_CODE).desc(DESC.NON_ZERO_CODE).build());
        // The package options have a short and a long name; ConfigModeArgsParser reads them by the
        // long name.
        options.addOption(Option.builder(ARGS.PACKAGES_INCLUDED_SHORT).longOpt(ARGS.PACKAGES_INCLUDED).desc(DESC.PACKAGES_INCLUDED).hasArg().build());
        options.addOption(Option.builder(ARGS.PACKAGES_EXCLUDED_SHORT).longOpt(ARGS.PACKAGES_EXCLUDED).desc(DESC.PACKAGES_EXCLUDED).hasArg().build());
        options.addOption(Option.builder(ARGS.BUILD_SESSION_ID_FILE).desc(DESC.BUILD_SESSION_ID_FILE).hasArg().build());
        return options;
    }
}
