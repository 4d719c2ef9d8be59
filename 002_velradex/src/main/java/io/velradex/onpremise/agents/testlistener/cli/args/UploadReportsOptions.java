package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

/**
 * The uploadReports command takes the base and common options, report files and folders (each may
 * be given several times), hasMoreRequests, source and type. None is required here; the mode
 * checks that a file or a folder was given.
 */
public class UploadReportsOptions {

	public Options getOptions() {
		// Starts from the end command's options, so uploadReports accepts every option end takes
		// plus the ones added below.
		Options options = new EndTestsExecutionOptions().getOptions();
		// Each -reportFile takes one value; several files are passed by repeating the flag.
		options.addOption(Option.builder("reportFile")
				.desc("Report files. This argument can be declared multiple times in order to upload multiple files.")
				.hasArg().build());
		options.addOption(Option.builder("reportFilesFolder")
				.desc("Folders that contains nothing but report files. All files in folder will be uploaded."
						+ " This argument can be declared multiple times in order to upload multiple files from multiple folders.")
				.hasArg().build());
		options.addOption(Option.builder("hasMoreRequests")
				.desc("By default 'true'. Set as 'false' in order to force this run to end the test execution after the upload (no more tests will run after this upload).")
				.hasArg().build());
		options.addOption(Option.builder("source").desc("The reports provider. If not set, the default will be 'Junit xml report'").hasArg().build());
		options.addOption(Option.builder("type").desc("The report type. If not set, the default will be 'JunitReport'").hasArg().build());
		return options;
	}
}
