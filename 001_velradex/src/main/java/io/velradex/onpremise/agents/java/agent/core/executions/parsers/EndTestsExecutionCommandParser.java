/*
 * Parses the end command: the arguments are parsed against EndTestsExecutionOptions, and the base
 * and common arguments are built with system-property fallback. Help shows an example invocation
 * followed by the option list.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.EndTestsExecutionOptions;

import org.apache.commons.cli.CommandLine;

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
			// The full args array, including the leading "end" token, is passed to the parser.
			CommandLine cmdLine = parser.parse(etemo.getOptions(), args);

			// Need to run both in order to create both base args & common args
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
