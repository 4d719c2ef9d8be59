/*
 * Models the Git diff of a build. A BuildDiff holds the reference commit, a done flag and a list
 * of modules. Each module maps file paths to FileDiffs, which record a change status, an optional
 * old path, the indices of the commits that touched the file and its changed line ranges. The
 * toString methods here delegate to the shared printers in GitDataPrinter.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.git.api.FileDiffRanges.DiffRanges;
import io.velradex.onpremise.agents.infra.git.utils.FileDiffsModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

public class GitDiffsTypes {
    public static enum GitDiffStatus {
        added,
        deleted,
        modified,
        renamed,
        renamedAndModified,
    }

    @NoArgsConstructor
    @Data
    public static class FileDiffs {
        private GitDiffStatus status;
        private String        oldPath;
        /**
         * addCommitIndex appends in call order and does not filter duplicates.
         */
        private List<Integer> commitIndices = new ArrayList<>();
        private List<DiffRanges> touchedLines = new ArrayList<>();

        /**
         * Leaves oldPath null; putAddedFile creates added entries this way.
         */
        public FileDiffs(GitDiffStatus status) {
            this(status, null);
        }

        public FileDiffs(GitDiffStatus status, String oldPath) {
            this.status = status;
            this.oldPath = oldPath;
        }

        public void addCommitIndex(int index) {
            this.commitIndices.add(index);
        }

        @Override
        public String toString() {
            return String.format("%s, commits:[%s], touched:[%s]", status,
                    toString(commitIndices), toString(touchedLines));
        }

        /**
         * Joins items with a comma and a space, writing the separator before every item after the
         * first. An empty list gives an empty string, so toString prints commits:[].
         */
        private <T> String toString(List<T> values) {
            StringBuilder buf = new StringBuilder();
            int loopCtr = 0;
            for (T entry : values) {
                if(++loopCtr > 1) buf.append(", ");
                buf.append(entry);
            }
            return buf.toString();
        }
    }

    @NoArgsConstructor
    @Data
    public static class ModuleFiles {
        private String moduleDirectory;
        private FileDiffsMap files;

        public ModuleFiles(String moduleName, FileDiffsMap files){
            this.moduleDirectory = moduleName;
            this.files = files;
        }

        @Override
        public String toString(){
            return GitDataPrinter.MODULE_FILES_LIST_PRINTER.toString(this);
        }
    }

    public static class FileDiffsMap extends HashMap<String,FileDiffs> {
        /**
         * Any existing entry for the same path is replaced by a fresh added entry with empty
         * commit and range lists.
         */
        public void putAddedFile(String path) {
            put(path, new FileDiffs(GitDiffStatus.added));
        }

        /**
         * The entry is changed in place by the modifier, whose result is returned. A path that is
         * not in the map returns false and no entry is created.
         */
        public <T> boolean updateFile(String filePath, T data, FileDiffsModifier<T> modifier) {
            FileDiffs fileDiffs = this.get(filePath);
            if(fileDiffs != null) {
                return modifier.modify(fileDiffs, data);
            }
            return false;
        }

        @Override
        public String toString(){
            return GitDataPrinter.MODULE_FILES_LIST_PRINTER.toString(this);
        }
    }


    /**
     * Includes all build differences.
     *
     */
    @NoArgsConstructor
    @Data
    public static class BuildDiff {
        // the commit id that was used as reference for the diff
        private String                refCommit;
        private boolean               diffDone = false;
        private List<ModuleFiles>     modules = new ArrayList<>();

        @Override
        public String toString () {
            return GitDataPrinter.GIT_DATA_SHORT_PRINTER.toString(this);
        }

        /**
         * Adds up the map sizes across modules, so a path listed under two modules counts twice;
         * modules with 3 and 2 files give 5.
         */
        public int countFiles() {
            int size = 0;
            for (ModuleFiles moduleFiles : modules) {
                size += moduleFiles.getFiles().size();
            }
            return size;
        }
    }
}
