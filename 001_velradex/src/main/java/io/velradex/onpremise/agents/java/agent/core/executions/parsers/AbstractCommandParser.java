/*
 * Base for the command parsers built on Apache Commons CLI. Callers invoke parse, which either
 * prints the command's help and returns null, or delegates to the subclass's createArguments.
 * Subclasses parse args against their own Options and use the shared helpers to build
 * BaseArguments and CommonArguments. Each value in those helpers is looked up first as an sl.* JVM
 * system property and only then on the parsed command line. The help helpers print a usage block
 * and an example to standard output.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.parsers;

import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.BaseArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.CommonArguments;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public abstract class AbstractCommandParser<T> implements ICommandParser<T> {
	protected CommandLineParser parser = new DefaultParser();
	private boolean shouldDisplayCommandHelp = false;
	protected String[] args = null;

	public AbstractCommandParser(String[] args, boolean shouldDisplayCommandHelp) {
		this.args = args;
		this.shouldDisplayCommandHelp = shouldDisplayCommandHelp;
	}

	@Override
	public T parse() {
		// Set by the factory when the second argument is -h or -help; nothing is parsed then.
		if (shouldDisplayCommandHelp) {
			displayHelp();
			return null;	
		}
		return createArguments();
	}
	
	protected void displayModeHelpView(Options options, String cmdLineSyntax) {
		HelpFormatter helpFormatter = new HelpFormatter();
		// The leading blank lines separate the usage block from the example printed before it, and
		// autoUsage is enabled.
		helpFormatter.printHelp("\n\n" + cmdLineSyntax, "", options, "", true);
	}
	
	protected void displayExample(String example) {
		System.out.print("\n");
		System.out.println("Example:");
		System.out.println(example);
		System.out.print("\n");
	}
	
	/**
	 * Each value is resolved through getValue, so -Dsl.server=x overrides a -server option given
	 * on the command line.
	 */
	protected BaseArguments createBaseArguments(CommandLine cmdLine) throws ParseException {
		return new BaseArguments(
			getValue("sl.customerId", "customerid", cmdLine),
			getValue("sl.token", "token", cmdLine),
			getValue("sl.tokenFile", "tokenfile", cmdLine),
			getValue("sl.server", "server", cmdLine),
			getValue("sl.proxy", "proxy", cmdLine),
			getValue("sl.appName", "appname", cmdLine)
		);
	}

	protected CommonArguments createCommonArguments(CommandLine cmdLine, BaseArguments baseArguments) throws ParseException {
		return new CommonArguments(
			getValue("sl.buildSessionId", "buildsessionid", cmdLine),
			getValue("sl.buildSessionIdFile", "buildsessionidfile", cmdLine),
			getValue("sl.environment", "environment", cmdLine),
			getValue("sl.labId", "labid", cmdLine),			
			getValue("sl.buildName", "buildname", cmdLine),
			getValue("sl.branchName", "branchname", cmdLine),
			baseArguments
		);
	}

	/**
	 * A null or empty system property falls through to the command line. For example, sl.appName
	 * set to an empty string still uses the -appname value, and a null result means the value came
	 * from neither source.
	 */
	private String getValue(String propertyName, String parserKey, CommandLine cmdLine) throws ParseException {
		String value = System.getProperty(propertyName);
		if(StringUtils.isNullOrEmpty(value)) {
			// getParsedOptionValue can throw ParseException if the value cannot be converted to
			// the option's type.
			value = (String) cmdLine.getParsedOptionValue(parserKey);
		}
		return value;
	}

	protected abstract void displayHelp();
	protected abstract T createArguments();
}
