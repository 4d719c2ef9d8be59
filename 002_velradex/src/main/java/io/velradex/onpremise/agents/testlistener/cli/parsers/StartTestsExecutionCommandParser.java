/*
 * Parses the start mode's arguments. Base and common values come from the shared helpers, where
 * sl.* system properties take precedence over options. testStage is read only from the command
 * line. The result is StartTestsExecutionArguments, and on any exception the message goes to
 * standard error, the start help is printed and null is returned.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.StartTestsExecutionOptions;

public class StartTestsExecutionCommandParser extends AbstractCommandParser<StartTestsExecutionArguments> {

	public StartTestsExecutionCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		System.out.println("start options:");
		displayExample("java -jar velradex-test-listener.jar start -appname helloWorldApp -customerid exampleCustomer -labid qa-lab1 integrationTests -server https://gateway.example/api -testStage FunctionalTests");
		String cmdLineSyntax = "java -jar <velradex test listener> <start>";
		displayModeHelpView(stemo.getOptions(), cmdLineSyntax);
	}

	@Override
	protected StartTestsExecutionArguments createArguments() {
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		try {
			CommandLine cmdLine = parser.parse(stemo.getOptions(), args);
			BaseArguments baseArguments = createBaseArguments(cmdLine);			
			CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);
			// testStage has no system-property fallback, so when the option is absent a null test
			// stage is passed on.
			return new StartTestsExecutionArguments(baseArguments, commonArguments, (String) cmdLine.getParsedOptionValue("testStage"));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
