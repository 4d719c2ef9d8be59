/*
 * Adds report inputs to the shared argument groups: single report files, folders of report files,
 * a more-requests flag, a source label and a report type. The arrays and the boxed flag are stored
 * as given and may be null.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class UploadReportsArguments extends AbstractTestExecutionArguments {

    private String[] reportFiles;
    private String[] reportFilesFolders;
    private Boolean hasMoreRequests;
    private String source;
    private String type;

    public UploadReportsArguments(BaseArguments baseArguments, CommonArguments commonArguments,
                                  String[] reportFiles, String[] reportFilesFolders, Boolean hasMoreRequests, String source, String type) {
        super(baseArguments, commonArguments);
        this.reportFiles = reportFiles;
        this.reportFilesFolders = reportFilesFolders;
        this.hasMoreRequests = hasMoreRequests;
        this.source = source;
        this.type = type;
    }

    /**
     * The shorter form sets type to null, and getType then returns null because it applies no
     * default.
     */
    public UploadReportsArguments(BaseArguments baseArguments, CommonArguments commonArguments,
                                  String[] reportFiles, String[] reportFilesFolders, Boolean hasMoreRequests, String source) {
        this(baseArguments, commonArguments, reportFiles, reportFilesFolders, hasMoreRequests, source, null);
    }

    public String[] getReportFiles() {
        return this.reportFiles;
    }

    public String[] getReportFilesFolders() {
        return this.reportFilesFolders;
    }

    public Boolean getHasMoreRequests() {
        return this.hasMoreRequests;
    }

    /**
     * Source falls back to "unknown" when StringUtils.isNullOrEmpty reports it empty. In contrast,
     * getType passes its field through unchanged.
     */
    public String getSource() {
        if (StringUtils.isNullOrEmpty(this.source)) {
            return "unknown";
        }
        return this.source;
    }

    public String getType() {
        return this.type;
    }
}
