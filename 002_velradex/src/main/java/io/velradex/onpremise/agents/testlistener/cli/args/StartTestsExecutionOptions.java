package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The start command takes the base and common options and the test stage; the stage's default is
 * applied in StartTestsExecutionArguments.
 */
public class StartTestsExecutionOptions {

	public Options getOptions() {
		// Built on the end command's options, so any option added there is accepted by start as
		// well.
		Options options = new EndTestsExecutionOptions().getOptions();
		options.addOption(Option.builder("testStage")
				.desc("The tests stage (e.g 'integration tests', 'regression'). The default will be 'Unit Tests'")
				.hasArg().build());
		return options;
	}
}
