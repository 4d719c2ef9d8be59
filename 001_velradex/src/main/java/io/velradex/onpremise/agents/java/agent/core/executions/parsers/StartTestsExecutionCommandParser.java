/*
 * Turns the arguments of the start mode into a StartTestsExecutionArguments object, or prints that
 * mode's help. It builds the option set, parses the inherited args with the inherited parser, and
 * then derives the base and common arguments. Last, it adds the testStage value.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.StartTestsExecutionOptions;

import org.apache.commons.cli.CommandLine;

public class StartTestsExecutionCommandParser extends AbstractCommandParser<StartTestsExecutionArguments>{

	public StartTestsExecutionCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		// A fresh option set is built here and again in createArguments, so the help text and the
		// parser describe the same options.
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		
		System.out.println("start options:");
		displayExample("java -jar velradex-test-listener.jar start -appname helloWorldApp -customerid exampleCustomer -labid qa-lab1 integrationTests -server https://prod-gw.example/api -testStage FunctionalTests");
		String cmdLineSyntax = "java -jar <velradex test listener> <start>";
		
		displayModeHelpView(stemo.getOptions(), cmdLineSyntax);
		
	}

	/**
	 * Any exception from parsing or from building the arguments is printed to stderr and followed
	 * by the help text. The method then returns null, so callers must read null as a failed parse.
	 */
	@Override
	protected StartTestsExecutionArguments createArguments() {
		StartTestsExecutionOptions stemo = new StartTestsExecutionOptions();
		StartTestsExecutionArguments result = null; 
		try {
			CommandLine cmdLine = parser.parse(stemo.getOptions(), args);
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			// The common arguments are built from the base arguments, so the base arguments must
			// be created first.
			CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);
			// Commons CLI gives null for an option that is absent, so a start without -testStage
			// passes a null stage.
			result = new StartTestsExecutionArguments(baseArguments, commonArguments, (String) cmdLine.getParsedOptionValue("testStage"));
			return result;
		} catch ( Exception e) {
			System.err.println( e.getMessage());
			displayHelp();
			return null;
		} 
	}

}
