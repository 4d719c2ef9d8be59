package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges;
import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges.DiffRanges;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffs;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffsMap;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.GitDiffStatus;
import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.ModuleFiles;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.ContributorData;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holder of the nested types shared by the git commands.
 */
public class GitCommandInternalTypes {

    /**
     * What the git cli commands of one collection pass find, in the order they run: the diff
     * files (git diff --name-status), their touched lines (git diff -U0), then the commits that
     * touched them (git log --name-status).
     */
    @Data
    public static class GitDiscoveryData {
        /**
         * Stateless, so one shared instance serves every GitDiscoveryData.
         */
        private static final FileDiffsModifier<Integer> ADD_COMMIT_INDEX = new FileDiffsModifier<Integer>() {
            @Override
            public boolean modify(FileDiffs fileDiffs, Integer commitIndex) {
                fileDiffs.addCommitIndex(commitIndex);
                // Always true, whatever addCommitIndex did.
                return true;
            }
        };
        private static final FileDiffsModifier<List<DiffRanges>> SET_TOUCHED_LINES = new FileDiffsModifier<List<DiffRanges>>() {
            @Override
            public boolean modify(FileDiffs fileDiffs, List<DiffRanges> touchedLines) {
                // The setter replaces any touched lines set earlier for the file.
                fileDiffs.setTouchedLines(touchedLines);
                return true;
            }
        };

        private String repoPath;
        // the ref-commit (regular build) or the target branch (pull request) the diffs are made against
        private String referenceId;
        private GitData gitData = new GitData();
        private FileDiffsMap files = new FileDiffsMap();
        // a renamed file is named by its old path in the commits before the rename
        private Map<String, String> oldToNewFileNames = new HashMap<>();
        private DebugData debugData = new DebugData();

        public GitDiscoveryData(String repoPath) {
            this.repoPath = repoPath;
        }

        public List<GitCommitData> getCommitDetails() {
            return gitData.getCommitDetails();
        }

        public List<ContributorData> getContributors() {
            return gitData.getContributors();
        }

        /**
         * Marked on the build diff apart from the files, so a done diff may have no files.
         */
        public void setDiffDone() {
            gitData.getBuildDiff().setDiffDone(true);
        }

        public boolean isFilesEmpty() {
            return files.isEmpty();
        }

        public void putFile(String filePath, FileDiffs fileDiffs) {
            files.put(filePath, fileDiffs);
            debugData.addFile(fileDiffs.getStatus(), filePath);
            // Keeps the old path of a rename, so git-log lines that still name it match the file
            // in addFileCommitIndex.
            if (fileDiffs.getOldPath() != null) {
                oldToNewFileNames.put(fileDiffs.getOldPath(), filePath);
            }
        }

        public boolean addFileDiffRanges(FileDiffRanges fileDiffRanges) {
            // The diff-ranges file name must be a diff file's path. The result is updateFile's.
            return files.updateFile(fileDiffRanges.getFileName(), fileDiffRanges.getDiffRanges(), SET_TOUCHED_LINES);
        }

        /**
         * Adds the commit index to a diff file, found by its path or by the path it was renamed
         * to; false when the file is not one of the diff files.
         */
        public boolean addFileCommitIndex(String filePath, int commitIndex) {
            // The direct path is tried first. Example: for a/Old.java renamed to a/New.java, a
            // git-log line naming a/Old.java counts for a/New.java.
            if (files.updateFile(filePath, commitIndex, ADD_COMMIT_INDEX)) {
                return true;
            }
            String newFilePath = oldToNewFileNames.get(filePath);
            // One step only: a chain of renames is not followed.
            return newFilePath != null && files.updateFile(newFilePath, commitIndex, ADD_COMMIT_INDEX);
        }

        public void putIgnoredFile(String filePath) {
            debugData.getIgnoredInLogFiles().add(filePath);
        }

        public void addDicoveredFilesToBuildDiffs() {
            // An empty diff adds no module, so the build diff never holds an empty module.
            if (!files.isEmpty()) {
                gitData.getBuildDiff().getModules().add(new ModuleFiles(repoPath, files));
            }
        }
    }

    /**
     * The diff files by status, and the git-log files that are not diff files; for the debug
     * messages only.
     */
    @Data
    @NoArgsConstructor
    public static class DebugData {
        private Map<GitDiffStatus, List<String>> filesByStatus = new HashMap<>();
        /**
         * LinkedHashSet keeps each path once, in the order first seen.
         */
        private Set<String> ignoredInLogFiles = new LinkedHashSet<>();

        public void addFile(GitDiffStatus status, String filePath) {
            List<String> statusFiles = filesByStatus.get(status);
            // Lists are created on first use, so count gives 0 for a status never added.
            if (statusFiles == null) {
                statusFiles = new ArrayList<>();
                filesByStatus.put(status, statusFiles);
            }
            statusFiles.add(filePath);
        }

        public int count(GitDiffStatus status) {
            List<String> statusFiles = filesByStatus.get(status);
            return statusFiles == null ? 0 : statusFiles.size();
        }
    }
}
