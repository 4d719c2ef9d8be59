/*
 * Holds the arguments for uploading reports. It extends the test execution arguments with explicit
 * report files, folders to upload, a continuation flag, and the report source and type. Only
 * getSource substitutes a default; the other getters return the stored values, including null.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

import io.velradex.onpremise.agents.commons.StringUtils;

/**
 * a class that represents the needed args for uploading report files
 */
public class UploadReportsArguments extends AbstractTestExecutionArguments {

    private String[] reportFiles;
    private String[] reportFilesFolders;
    /**
     * Boxed, so a null passed to the constructor is kept and returned as null, distinct from
     * false.
     */
    private Boolean hasMoreRequests;
    private String source;
    private String type;

    public UploadReportsArguments(BaseArguments baseArguments, CommonArguments commonArguments,
                                  String[] reportFiles, String[] reportFilesFolders, Boolean hasMoreRequests,
                                  String source, String type) {
        super(baseArguments, commonArguments);
        this.reportFiles = reportFiles;
        this.reportFilesFolders = reportFilesFolders;
        this.hasMoreRequests = hasMoreRequests;
        this.source = source;
        this.type = type;
    }

    public UploadReportsArguments(BaseArguments baseArguments, CommonArguments commonArguments,
                                  String[] reportFiles, String[] reportFilesFolders, Boolean hasMoreRequests,
                                  String source) {
        // Delegates with a null type, so getType returns null for objects built through this
        // constructor.
        this(baseArguments, commonArguments, reportFiles, reportFilesFolders, hasMoreRequests, source, null);
    }

    /**
     * The stored array itself is returned, so a caller's changes to it are seen by this object.
     */
    public String[] getReportFiles() {
        return reportFiles;
    }

    public String[] getReportFilesFolders() {
        return reportFilesFolders;
    }

    public Boolean getHasMoreRequests() {
        return hasMoreRequests;
    }

    public String getSource() {
        // A null or empty source becomes "unknown"; for example "" gives "unknown", while "junit"
        // is returned unchanged.
        if (StringUtils.isNullOrEmpty(source))
            return "unknown";
        else
            return this.source;
    }

    public String getType() {
        return this.type;
    }
}
