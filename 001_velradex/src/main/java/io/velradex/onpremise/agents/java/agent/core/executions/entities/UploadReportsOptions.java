/*
 * Defines the options for uploading reports. getOptions builds a new Options from the base
 * options, then the common options, then the five upload options that the constructor creates
 * once. None of the upload options is required and each takes one argument, so any of them may be
 * left out at parse time.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class UploadReportsOptions {

    private Option reportFiles;
    private Option reportFilesFolders;
    private Option hasMoreRequests;
    private Option source;
    private Option type;

    public UploadReportsOptions() {

        initReportFile();
        initReportFilesFolder();
        initHasMoreRequests();
        initSource();
        initType();
    }

    public Options getOptions() {

        Options options = new Options();

        BaseOptions baseModeOptions = new BaseOptions();
        baseModeOptions.addBaseOptions(options);

        // Common options come after the base options, and Options keys entries by name, so if the
        // two share a name the common one is kept.
        CommonOptions commonModeOptions = new CommonOptions();
        commonModeOptions.addCommonOptions(options);

        options.addOption(reportFiles);
        options.addOption(reportFilesFolders);
        options.addOption(hasMoreRequests);
        options.addOption(source);
        options.addOption(type);

        return options;
    }

    private void initReportFile() {

        // Each occurrence of a repeated -reportFile is kept by commons-cli, so getOptionValues on
        // the parsed command line returns all of them; for example two -reportFile flags give two
        // values.
        reportFiles = Option.builder("reportFile")
                .desc("Report files. This argument can be declared multiple times in order to upload multiple files.")
                .hasArg().build();
    }

    private void initReportFilesFolder() {

        // Repeatable in the same way as reportFile, with each folder given as its own occurrence.
        reportFilesFolders = Option.builder("reportFilesFolder")
                .desc("Folders that contains nothing but report files. All files in folder will be uploaded." +
                        " This argument can be declared multiple times in order to upload multiple files from multiple folders.")
                .hasArg().build();
    }

    private void initHasMoreRequests() {

        // Parsed as a one-argument string; nothing here sets the described default of true or
        // turns the text into a Boolean.
        hasMoreRequests = Option.builder("hasMoreRequests")
                .desc("By default 'true'. Set as 'false' in order to force this run to end the test execution after the upload (no more tests will run after this upload).")
                .hasArg().build();
    }

    private void initSource() {
        // The described defaults for source and type are not set on these options; the parser
        // leaves them unset when they are omitted.
        source = Option.builder("source")
                .desc("The reports provider. If not set, the default will be 'Junit xml report'")
                .hasArg().build();
    }

    private void initType() {
        type = Option.builder("type")
                .desc("The report type. If not set, the default will be 'JunitReport'")
                .hasArg().build();
    }

}
