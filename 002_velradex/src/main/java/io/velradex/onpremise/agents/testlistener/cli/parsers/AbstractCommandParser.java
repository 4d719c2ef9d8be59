/*
 * Base for the listener's per-mode command parsers. parse() either prints the mode's help and
 * returns null, or hands off to the subclass's createArguments(), which parses the stored args.
 * The shared helpers build the base and common arguments, reading each value first from a JVM
 * system property and then from the parsed command line. Other helpers print help and usage
 * examples to standard output. The help flag and the raw args are fixed at construction, so each
 * instance serves a single invocation.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

import io.velradex.dependencies.org.apache.commons.cli.CommandLine;
import io.velradex.dependencies.org.apache.commons.cli.CommandLineParser;
import io.velradex.dependencies.org.apache.commons.cli.DefaultParser;
import io.velradex.dependencies.org.apache.commons.cli.HelpFormatter;
import io.velradex.dependencies.org.apache.commons.cli.Options;
import io.velradex.dependencies.org.apache.commons.cli.ParseException;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import io.velradex.onpremise.agents.testlistener.cli.args.CommonArguments;

public abstract class AbstractCommandParser<T> implements CommandParser<T> {

	protected CommandLineParser parser = new DefaultParser();
	
	private boolean shouldDisplayCommandHelp = false;
	protected String[] args = null; 

	public AbstractCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		this.args = args;
		this.shouldDisplayCommandHelp = shouldDisplayCommandHelp;
	}

	@Override
	public T parse() {
		// When help was requested the args are never parsed. Subclasses also return null when
		// parsing fails, so a null result alone does not tell the two cases apart.
		if (shouldDisplayCommandHelp) {
			displayHelp();
			return null;
		}

		return createArguments();
	}

	protected void displayModeHelpView(Options options, String cmdLineSyntax) {
		HelpFormatter helpFormatter = new HelpFormatter();
		// With autoUsage set to true, HelpFormatter builds the usage line from the options, and
		// header and footer stay empty. The leading newlines separate this block from the example
		// printed before it.
		helpFormatter.printHelp("\n\n" + cmdLineSyntax, "", options, "", true);
	}

	protected void displayExample(String example) {
		System.out.print("\n");
		System.out.println("Example:");
		System.out.println(example);
		System.out.print("\n");
	}

	protected BaseArguments createBaseArguments(CommandLine cmdLine) throws ParseException {
		return new BaseArguments(getValue("sl.customerId", "customerid", cmdLine),
				getValue("sl.token", "token", cmdLine),
				getValue("sl.tokenFile", "tokenfile", cmdLine),
				getValue("sl.server", "server", cmdLine),
				getValue("sl.proxy", "proxy", cmdLine),
				getValue("sl.appName", "appname", cmdLine));
	}

	protected CommonArguments createCommonArguments(CommandLine cmdLine, BaseArguments baseArguments) throws ParseException {
		return new CommonArguments(getValue("sl.buildSessionId", "buildsessionid", cmdLine),
				getValue("sl.buildSessionIdFile", "buildsessionidfile", cmdLine),
				getValue("sl.environment", "environment", cmdLine),
				getValue("sl.labId", "labid", cmdLine),
				getValue("sl.buildName", "buildname", cmdLine),
				getValue("sl.branchName", "branchname", cmdLine),
				baseArguments);
	}

	// A system property takes precedence over the command line option
	private String getValue(String propertyName, String parserKey, CommandLine cmdLine) throws ParseException {
		String value = System.getProperty(propertyName);
		// An empty property counts as unset. With -Dsl.token= and -token abc the result is abc,
		// while -Dsl.token=xyz gives xyz whatever -token says. When neither is given,
		// getParsedOptionValue yields null.
		if (StringUtils.isNullOrEmpty(value)) {
			value = (String) cmdLine.getParsedOptionValue(parserKey);
		}
		return value;
	}

	protected abstract void displayHelp();

	protected abstract T createArguments();
}
