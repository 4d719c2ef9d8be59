/*
 * Picks a CommandParser from the first command-line argument. No arguments, a help flag or an
 * unknown word give the main help parser, and a version flag gives the version parser. Each of
 * five command names gets its own parser, which receives the whole argument array.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

/**
 * Turns the first argument into a parser; a missing or unknown command gets the main help.
 */
public class CommandParserFactory {

	public CommandParser<?> getCommandParser(String[] args) {
		if (args.length < 1) {
			System.out.println("No arguments provided!");
			return new HelpCommandParser();
		}

		String command = args[0];
		// Version and help flags count only in first position.
		if ("-v".equals(command) || "-version".equals(command)) {
			return new VersionCommandParser();
		}
		if ("-h".equals(command) || "-help".equals(command)) {
			return new HelpCommandParser();
		}

		// A help flag counts only in the second position: "start -h" sets it, but "start -labid x
		// -h" does not.
		boolean shouldDisplayCommandHelp = args.length > 1 && ("-h".equals(args[1]) || "-help".equals(args[1]));

		if ("uploadReports".equals(command)) {
			return new UploadReportsCommandParser(args, shouldDisplayCommandHelp);
		} else if ("start".equals(command)) {
			return new StartTestsExecutionCommandParser(args, shouldDisplayCommandHelp);
		} else if ("end".equals(command)) {
			return new EndTestsExecutionCommandParser(args, shouldDisplayCommandHelp);
		} else if ("externalReport".equals(command)) {
			return new ExternalReportCommandParser(args, shouldDisplayCommandHelp);
		} else if ("install".equals(command)) {
			return new InstallCommandParser(args, shouldDisplayCommandHelp);
		}
		// Unknown commands are reported on standard error, and then the main help is printed on
		// standard output.
		System.err.println("Unrecognized command '" + command + "'.");
		return new HelpCommandParser();
	}
}
