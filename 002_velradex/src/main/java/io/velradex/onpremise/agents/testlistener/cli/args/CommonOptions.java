/*
 * Registers six Apache Commons CLI options into an Options object the caller passes in, so several
 * commands can share them. Each option takes one argument, and none is required.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The build session and lab options that start, end and uploadReports share; "environment" stays
 * accepted beside "labid".
 */
public class CommonOptions {

	/**
	 * Changes the given Options in place; an option added under a name that is already present
	 * replaces the earlier one.
	 */
	public void addCommonOptions(Options options) {
		options.addOption(Option.builder("buildsessionid").desc("Build Session Id, case-sensitive.").hasArg().build());
		options.addOption(Option.builder("buildsessionidfile").desc("Path to a file with Build Session Id.").hasArg().build());
		// Environment and labid are registered as separate options; nothing here links one to the
		// other.
		options.addOption(Option.builder("environment").desc("Environment name, case-sensitive. DEPRECATED, use labid instead.").hasArg().build());
		options.addOption(Option.builder("labid").desc("Lab Id, case-sensitive.").hasArg().build());
		options.addOption(Option.builder("buildname").desc("Build id, case-sensitive. Should be unique between builds.").hasArg().build());
		options.addOption(Option.builder("branchname").desc("Branch name, case-sensitive.").hasArg().build());
	}
}
