/*
 * Parses the externalReport mode's arguments into ExternalReportArguments, made of base values,
 * common values and the report path. Unlike the other modes, it reads every value straight from
 * the parsed command line, so sl.* system properties are never consulted. It also uses the shorter
 * BaseArguments and CommonArguments constructors, which take no customer, server, environment or
 * lab values. Failures print the message and the mode's help, then yield null.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.ExternalReportOptions;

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
		try {
			CommandLine cmdLine = parser.parse(ero.getOptions(), args);
			// getParsedOptionValue returns null for an option that was not given. Each absent
			// option therefore reaches these constructors as null instead of failing here.
			BaseArguments baseArguments = new BaseArguments((String) cmdLine.getParsedOptionValue("token"),
					(String) cmdLine.getParsedOptionValue("tokenfile"),
					(String) cmdLine.getParsedOptionValue("proxy"),
					(String) cmdLine.getParsedOptionValue("appname"));

			// The same baseArguments instance is passed both into CommonArguments and into the
			// result, so the two share one object.
			CommonArguments commonArguments = new CommonArguments((String) cmdLine.getParsedOptionValue("buildsessionid"),
					(String) cmdLine.getParsedOptionValue("buildsessionidfile"), 
					(String) cmdLine.getParsedOptionValue("buildname"), 
					(String) cmdLine.getParsedOptionValue("branchname"),
					baseArguments);
			return new ExternalReportArguments(baseArguments, commonArguments, 
					(String) cmdLine.getParsedOptionValue("report"));
		} catch (Exception e) {
			System.err.println(e.getMessage());
			displayHelp();
			return null;
		}
	}
}
