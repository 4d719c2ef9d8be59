package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The end command takes the base and the common options.
 */
public class EndTestsExecutionOptions {

	/**
	 * A new Options each call, so callers may add to it, as the start command does.
	 */
	public Options getOptions() {
		Options options = new Options();
		new BaseOptions().addBaseOptions(options);
		new CommonOptions().addCommonOptions(options);
		return options;
	}
}
