/*
 * Parses the install command into InstallArguments: the base arguments with system-property
 * fallback, the target folder, and whether to write a properties file. On any error it prints the
 * message and the command help, then returns null.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallOptions;

import org.apache.commons.cli.CommandLine;

public class InstallCommandParser extends AbstractCommandParser<InstallArguments> {
	public InstallCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		InstallOptions imo = new InstallOptions();
		System.out.println("install options:");
		displayExample("java -jar velradex-test-listener.jar install -appname helloWorldApp -customerid exampleCustomer -server https://gateway.example/api -folder /path/to/app-server-folder");
		String cmdLineSyntax = "java -jar <velradex test listener> <install>";
		displayModeHelpView(imo.getOptions(), cmdLineSyntax);
	}

	@Override
	protected InstallArguments createArguments() {
		InstallOptions imo = new InstallOptions();
		try {
			CommandLine cmdLine = parser.parse(imo.getOptions(), args);
			// Here customer id, server and app name may come from sl.* system properties instead
			// of options.
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			return new InstallArguments(
				baseArguments,
				(String) cmdLine.getParsedOptionValue("folder"), 
				cmdLine.hasOption("createProperties")
			);
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}	
}
