/*
 * Turns the arguments of the uploadReports mode into an UploadReportsArguments object, or prints
 * that mode's help. It parses the inherited args against UploadReportsOptions and builds the base
 * and common arguments. It then reads the report file list, the report folder list, the
 * hasMoreRequests flag, the source and the type.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.UploadReportsArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.UploadReportsOptions;

import org.apache.commons.cli.CommandLine;

public class UploadReportsCommandParser extends AbstractCommandParser<UploadReportsArguments> {

	public UploadReportsCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		// This option set is separate from the one createArguments builds.
		UploadReportsOptions urmo = new UploadReportsOptions();
		System.out.println("uploadReports options:");
		displayExample(
				"java -jar velradex-test-listener.jar uploadReports -appname helloWorldApp -customerid exampleCustomer -environment integrationTests -server https://prod-gw.example/api -reportFile C:/path/to/report.xml");
		String cmdLineSyntax = "java -jar <velradex test listener> <uploadReports>";
		displayModeHelpView(urmo.getOptions(), cmdLineSyntax);
	}

	/**
	 * On any failure the error message goes to stderr and the help follows. The method then
	 * returns null instead of throwing.
	 */
	@Override
	protected UploadReportsArguments createArguments() {
		UploadReportsOptions urmo = new UploadReportsOptions();
		UploadReportsArguments result = null;
		try {
			CommandLine cmdLine = parser.parse(urmo.getOptions(), args);
			BaseArguments baseArguments = createBaseArguments(cmdLine);
			CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);
			// Commons CLI gives null when the option is absent. That null is what the next line
			// keeps apart from an explicit false.
			String hasMoreRequestsAsString = (String) cmdLine.getParsedOptionValue("hasMoreRequests");
			// A missing hasMoreRequests stays null (the mode's default, true); a given value is true
			// only for "true" in any case.
			Boolean hasMoreRequests = hasMoreRequestsAsString == null ? null : Boolean.parseBoolean(hasMoreRequestsAsString);
			// getOptionValues returns every value given for an option, or null when the option is
			// absent. So reportFile and reportFilesFolder may each arrive as null, or as arrays of
			// one or more paths.
			result = new UploadReportsArguments(baseArguments, commonArguments,
					cmdLine.getOptionValues("reportFile"),
					cmdLine.getOptionValues("reportFilesFolder"),
					hasMoreRequests, (String)cmdLine.getParsedOptionValue("source"),
					(String)cmdLine.getParsedOptionValue("type"));
			return result;
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}

}
