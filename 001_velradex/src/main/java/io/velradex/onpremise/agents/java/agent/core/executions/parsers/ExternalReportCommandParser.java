/*
 * Parses the externalReport command into base arguments, common arguments and a report path.
 * Unlike the other parsers it reads every value directly from the command line, without the sl.*
 * system property fallback of the shared helpers. Any error prints the message, then the command's
 * help, and yields null.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.ExternalReportArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.ExternalReportOptions;

import org.apache.commons.cli.CommandLine;

public class ExternalReportCommandParser extends AbstractCommandParser<ExternalReportArguments> {
	public ExternalReportCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}
	
	@Override
	protected void displayHelp() {
		ExternalReportOptions ero = new ExternalReportOptions();
		System.out.println("externalReport options:");
		displayExample("java -jar velradex-test-listener.jar externalReport -token someToken -buildSessionId someBuildSessionId -report C:/path/to/report.json");
		String cmdLineSyntax = "java -jar <velradex test listener> <externalReport>";
		displayModeHelpView(ero.getOptions(), cmdLineSyntax);
		
	}

	@Override
	protected ExternalReportArguments createArguments() {
		ExternalReportOptions ero = new ExternalReportOptions();
		try
		{
			CommandLine cmdLine = parser.parse(ero.getOptions(), args);
			
			// This four-value constructor takes token, token file, proxy and app name in that
			// order; customer id and server are not read for this command.
			BaseArguments baseArguments = new BaseArguments(
					(String)cmdLine.getParsedOptionValue("token"),
					(String)cmdLine.getParsedOptionValue("tokenfile"),
					(String)cmdLine.getParsedOptionValue("proxy"),
					(String)cmdLine.getParsedOptionValue("appname")
			);
			
			// Only build session id, its file, build name and branch name are passed; environment
			// and lab id are not read.
			CommonArguments commonArguments = new CommonArguments(
					(String)cmdLine.getParsedOptionValue("buildsessionid"),
					(String)cmdLine.getParsedOptionValue("buildsessionidfile"),
					(String)cmdLine.getParsedOptionValue("buildname"),
					(String)cmdLine.getParsedOptionValue("branchname"),
					baseArguments
			);
			
			return new ExternalReportArguments(
					baseArguments,
					commonArguments,
					(String)cmdLine.getParsedOptionValue("report")
			);
			
		} catch(Exception e)
		{
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
