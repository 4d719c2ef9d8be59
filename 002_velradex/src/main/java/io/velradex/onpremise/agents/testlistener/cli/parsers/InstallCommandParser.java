/*
 * Parses the install command against InstallOptions and packs the base arguments, the folder and
 * the createProperties flag into InstallArguments. Its help prints an example line and then the
 * option list.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallOptions;

/**
 * Parser for "install"; the base arguments accept sl.* system property overrides.
 */
public class InstallCommandParser extends AbstractCommandParser<InstallArguments> {

	public InstallCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		System.out.println("install options:");
		displayExample("java -jar velradex-test-listener.jar install -appname helloWorldApp -token someToken -folder /path/to/app-server-folder");
		displayModeHelpView(new InstallOptions().getOptions(), "java -jar <velradex test listener> <install>");
	}

	@Override
	protected InstallArguments createArguments() {
		try {
			// Any parse or conversion failure, such as a missing folder, prints the message and
			// the help, then yields null instead of throwing.
			CommandLine cmdLine = parser.parse(new InstallOptions().getOptions(), args);
			// The folder value is taken as parsed, and the presence of createProperties becomes
			// the boolean.
			return new InstallArguments(createBaseArguments(cmdLine),
					(String) cmdLine.getParsedOptionValue("folder"),
					cmdLine.hasOption("createProperties"));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
