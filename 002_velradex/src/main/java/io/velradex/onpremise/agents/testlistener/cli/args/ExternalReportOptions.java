/*
 * Builds the externalReport command's Options: the common options, then token, token file, proxy
 * and app name, each optional with one argument. The report option is required.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The externalReport command takes the token, proxy, app name, the common options and the
 * required report file.
 */
public class ExternalReportOptions {

	/**
	 * A new Options object is built on each call, so callers never share one set.
	 */
	public Options getOptions() {
		Options options = new Options();
		new CommonOptions().addCommonOptions(options);
		options.addOption(Option.builder("token").desc("Security token provided you by VelraDex. Should be used if not using customerid.").hasArg().build());
		options.addOption(Option.builder("tokenfile").desc("Gets security token provided you by VelraDex from file.").hasArg().build());
		options.addOption(Option.builder("proxy").desc("Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333').").hasArg().build());
		options.addOption(Option.builder("appname").desc("Application name, case-sensitive.").hasArg().build());
		// Because report is marked required, Commons CLI parsing throws a MissingOptionException
		// when it is absent.
		options.addOption(Option.builder("report").desc("A path to a json file with the report.").required().hasArg().build());
		return options;
	}
}
