/*
 * Prints the main usage screen to standard output and returns null, so the caller gets no
 * arguments to run a command with.
 */
package io.velradex.onpremise.agents.testlistener.cli.parsers;

public class HelpCommandParser implements CommandParser<Object> {

	@Override
	public Object parse() {
		System.out.println("usage:");
		// Each column is padded to at least 15 characters: "-h, -help" has 9 characters and gets 6
		// trailing spaces. Longer texts are not cut.
		System.out.printf(" %-15s  %-15s%n", "-h, -help", "display help");
		System.out.printf(" %-15s  %-15s%n", "-v, -version", "display version");
		System.out.print("\n");
		System.out.println("Commands:");
		System.out.printf(" %-15s  %-15s  %-15s%n", "start", "[options]", "Start new tests execution.");
		System.out.printf(" %-15s  %-15s  %-15s%n", "uploadReports", "[options]",
				"Upload external test reports to the server. Should be invoked after invoking the 'start' command and before invoking the 'end' command");
		System.out.printf(" %-15s  %-15s  %-15s%n", "end", "[options]", "End tests execution.");
		System.out.printf(" %-15s  %-15s  %-15s%n", "externalReport", "[options]", "Upload external report to the server.");
		System.out.printf(" %-15s  %-15s  %-15s%n", "install", "[options]", "Install VelraDex to server app.");
		System.out.println(" Use '<command> -h' to see the help screen for the specified command.");
		return null;
	}
}
