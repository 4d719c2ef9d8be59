/*
 * Parses the uploadReports mode. After the shared base and common values, it collects the report
 * file list, the report folder list, the hasMoreRequests flag, source and type into
 * UploadReportsArguments. Parse and conversion errors are caught, reported on standard error along
 * with the mode's help, and turned into a null result.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.UploadReportsOptions;

public class UploadReportsCommandParser extends AbstractCommandParser<UploadReportsArguments> {

	public UploadReportsCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		super(args, shouldDisplayCommandHelp);
	}

	@Override
	protected void displayHelp() {
		UploadReportsOptions urmo = new UploadReportsOptions();
		System.out.println("uploadReports options:");
		displayExample("java -jar velradex-test-listener.jar uploadReports -appname helloWorldApp -customerid exampleCustomer -environment integrationTests -server https://gateway.example/api -reportFile C:/path/to/report.xml");
		String cmdLineSyntax = "java -jar <velradex test listener> <uploadReports>";
		displayModeHelpView(urmo.getOptions(), cmdLineSyntax);
	}

	@Override
	protected UploadReportsArguments createArguments() {
		UploadReportsOptions urmo = new UploadReportsOptions();
		try {
			CommandLine cmdLine = parser.parse(urmo.getOptions(), args);
			BaseArguments baseArguments = createBaseArguments(cmdLine);			
			CommonArguments commonArguments = createCommonArguments(cmdLine, baseArguments);
			// The flag arrives as text, because getParsedOptionValue here is only cast to String.
			String hasMoreRequestsAsString = (String) cmdLine.getParsedOptionValue("hasMoreRequests");
			// A missing hasMoreRequests stays null (the mode's default, true); a given value is true
			// only for "true" in any case.
			Boolean hasMoreRequests = hasMoreRequestsAsString == null ? null : Boolean.parseBoolean(hasMoreRequestsAsString);

			// getOptionValues returns every value given for an option, or null when the option is
			// absent, so either list may be null. A caller that needs at least one of the two must
			// check both.
			return new UploadReportsArguments(baseArguments, commonArguments, 
										cmdLine.getOptionValues("reportFile"), 
										cmdLine.getOptionValues("reportFilesFolder"), 
										hasMoreRequests,
										(String) cmdLine.getParsedOptionValue("source"),
										(String) cmdLine.getParsedOptionValue("type"));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
