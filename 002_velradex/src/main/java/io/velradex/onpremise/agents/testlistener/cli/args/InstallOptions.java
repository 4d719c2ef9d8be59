/*
 * Builds the install command's Options: the base options, a required folder option that takes one
 * argument, and the createProperties flag.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The install command takes the base options, the required application server folder and the
 * createProperties flag.
 */
public class InstallOptions {

	public Options getOptions() {
		Options options = new Options();
		new BaseOptions().addBaseOptions(options);
		options.addOption(Option.builder("folder")
				.desc("The application server folder where Velradex agent should be installed")
				.required().hasArg().build());
		// Without hasArg this option takes no value, so it is read by its presence alone, as
		// InstallCommandParser does with hasOption.
		options.addOption(Option.builder("createProperties")
				.desc("This flag tells the installer to create velradex.properties file. The file will include "
						+ "velradex system properties that were passed in the installers run. "
						+ "Example: 'java -Dsl.buildName=1 -Dsl.branchName=master -jar [velradex jar] [command] [options]'.")
				.build());
		return options;
	}
}
