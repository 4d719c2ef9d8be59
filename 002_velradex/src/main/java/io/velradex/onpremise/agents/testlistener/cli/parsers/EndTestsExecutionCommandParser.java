/*
 * Parses the arguments of the end mode. createArguments() parses args against
 * EndTestsExecutionOptions and builds base and common arguments through the shared helpers, so
 * sl.* system properties override the options. It then wraps both in EndTestsExecutionArguments.
 * Any failure prints the exception message to standard error, then this mode's help, and yields
 * null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.EndTestsExecutionOptions;

public class EndTestsExecutionCommandParser extends AbstractCommandParser<EndTestsExecutionArguments> {

	public EndTestsExecutionCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		EndTestsExecutionOptions etemo = new EndTestsExecutionOptions();
		System.out.println("end options:");
		displayExample("java -jar velradex-test-listener.jar end -appname helloWorldApp -customerid exampleCustomer -environment integrationTests -server https://gateway.example/api");
		String cmdLineSyntax = "java -jar <velradex test listener> <end>";
		displayModeHelpView(etemo.getOptions(), cmdLineSyntax);
	}

	@Override
	protected EndTestsExecutionArguments createArguments() {
		EndTestsExecutionOptions etemo = new EndTestsExecutionOptions();
		try {
			// A fresh option set is built on each call. parse throws on unknown options or missing
			// required ones, and the catch below turns that into help output.
			CommandLine cmdLine = parser.parse(etemo.getOptions(), args);
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);
			return new EndTestsExecutionArguments(baseArguments, commonArguments);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
