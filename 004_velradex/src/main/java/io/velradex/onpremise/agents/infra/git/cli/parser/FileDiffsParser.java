/*
 * Turns one tab-separated --name-status line into a file path and its diff status. A line it
 * cannot read, or whose status it does not support, is reported as a warning on the monitor and
 * gives null. A file that GitFileFilter rejects gives empty parse data instead, so a caller can
 * tell a quietly skipped file from a bad line.
 */
package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus;
import io.velradex.onpremise.agents.infra.git.cli.commands.GitCliConstants;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData.FileDiffsParseData;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;

/**
 * Parses a --name-status line: "M\tpath", "A\tpath", "D\tpath", "R<score>\told\tnew".
 */
public class FileDiffsParser {
    private static final String PURE_RENAME_SCORE = "100";

    private final GitWorkMonitor gitWorkMonitor;
    private final GitFileFilter filter = new GitFileFilter();

    public FileDiffsParser(GitWorkMonitor gitWorkMonitor) {
        this.gitWorkMonitor = gitWorkMonitor;
    }

    /**
     * Returns null for a line that is not a name-status line, and empty data for a file that the
     * filter leaves out.
     */
    public FileDiffsParseData parse(String line) {
        String[] columns = line.split(GitCliConstants.TAB);
        // With too few columns the line cannot hold a status and a path.
        if (columns.length < GitCliConstants.DIFF_MSG_TOKENS_MIN) {
            gitWorkMonitor.addWarning(String.format("Skipping cli output line '%s' - failed to parse", line));
            return null;
        }

        // Column 0 holds the status and column 1 the path; for a rename, column 1 is the old path.
        String status = columns[0];
        String filePath = columns[1];
        FileDiffs fileDiffs;
        // Statuses are compared by prefix, so a letter followed by a score still matches.
        if (status.startsWith(GitCliConstants.ADD)) {
            fileDiffs = new FileDiffs(GitDiffStatus.added);
        } else if (status.startsWith(GitCliConstants.DELETE)) {
            fileDiffs = new FileDiffs(GitDiffStatus.deleted);
        } else if (status.startsWith(GitCliConstants.MODIFIY)) {
            fileDiffs = new FileDiffs(GitDiffStatus.modified);
        } else if (status.startsWith(GitCliConstants.RENAME) && columns.length == 3) {
            filePath = columns[2];
            // Example: "R100\tsrc/A.java\tsrc/B.java" ends in 100 and so is renamed, while
            // "R087\t..." is renamedAndModified; the new path becomes the file path and the old
            // path goes into the FileDiffs.
            GitDiffStatus renameStatus = status.endsWith(PURE_RENAME_SCORE) ? GitDiffStatus.renamed : GitDiffStatus.renamedAndModified;
            fileDiffs = new FileDiffs(renameStatus, columns[1]);
        } else {
            gitWorkMonitor.addWarning(String.format("Skipping cli output line '%s' - unsupported status", line));
            return null;
        }

        // For a rename the filter checks the new path.
        if (!filter.match(filePath)) {
            return new FileDiffsParseData();
        }
        return new FileDiffsParseData(filePath, fileDiffs);
    }
}
