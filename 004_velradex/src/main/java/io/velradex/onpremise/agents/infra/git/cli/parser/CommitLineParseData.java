package io.velradex.onpremise.agents.infra.git.cli.parser;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One parsed line of git-log output: the commit the line belongs to, and for a --name-status
 * line the file it names.
 */
@Data
@AllArgsConstructor
public class CommitLineParseData {
    private CommitParseData commitParseData;
    private FileDiffsParseData fileParseData;

    /**
     * A commit line: no file yet.
     */
    public CommitLineParseData(CommitParseData commitParseData) {
        this(commitParseData, null);
    }

    /**
     * Throws NullPointerException when the commit data or its GitCommitData is null.
     */
    public String getCommit() {
        return commitParseData.getGitCommitData().getCommit();
    }

    public boolean isSameCommit(CommitLineParseData other) {
        // Compares by commit hash only. A null other gives false.
        return other != null && getCommit().equals(other.getCommit());
    }

    public boolean hasFileDiffs() {
        return fileParseData != null;
    }

    /**
     * Drops the file of the line, keeping the commit for the lines that follow.
     */
    public void reset() {
        // Clears the file so that only the commit is kept for the lines that follow.
        fileParseData = null;
    }

    @Data
    @AllArgsConstructor
    public static class CommitParseData {
        private GitCommitData gitCommitData;
        private String authorName;
        private String authorMail;
    }

    /**
     * Empty (no path) for a file that the file filter leaves out.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FileDiffsParseData {
        private String filePath;
        private FileDiffs fileDiffs;

        public boolean isEmpty() {
            // Only the path decides emptiness. The no-args data of a left-out file has a null
            // fileDiffs as well.
            return filePath == null;
        }
    }
}
