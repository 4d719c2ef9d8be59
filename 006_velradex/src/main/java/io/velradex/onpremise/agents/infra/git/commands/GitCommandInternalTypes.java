/*
 * Data holders used while collecting git data. GitLogData keeps the commits of a log in log order,
 * with index 0 as head, and can cut them back to the commits newer than a reference commit.
 * GitScopeData pairs that log with reference-commit data to decide which commit is the current
 * head. GitDiffDiscoveryData takes each diff entry and records it twice: in a tree-files map keyed
 * by path with blob id and commit index, and in a diffs map. GitDiffLookupsForDebug repeats the
 * paths so they can be logged as counts or full lists.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitCommandInternalTypes {

    /**
     * rawCommits and commitIds are parallel lists, and index i in both refers to the same commit.
     * add and removeUnrelevantCommits change both lists together to keep this true.
     */
    @Data
    public static class GitLogData {

        private List<RevCommit> rawCommits = new ArrayList<>();
        private List<String> commitIds = new ArrayList<>();

        /**
         * Set only by applyRefCommit when the reference commit is found past the head. Otherwise
         * it stays null.
         */
        private RevCommit refCommitObject;

        public void add(RevCommit commit) {
            rawCommits.add(commit);
            commitIds.add(commit.getName());
        }

        public int size() {
            return rawCommits.size();
        }

        public boolean isEmpty() {
            return rawCommits.isEmpty();
        }

        /**
         * Returns null on an empty log instead of throwing. Callers such as
         * GitScopeData.getHeadCommit check isEmpty first.
         */
        public RevCommit getHeadCommit() {
            if (! isEmpty()) {
                return rawCommits.get(0);
            }
            return null;
        }

        public String getHeadCommitName() {
            if (isEmpty()) {
                return null;
            }

            return commitIds.get(0);
        }

        /**
        * look up refCommit in the commit ids and remove it together with all commits after it in the log;
        * when it is found past the head, it is kept as refCommitObject
         */
        public void applyRefCommit(String commit) {
            // indexOf compares full commit names with equals, so a six-character short id never
            // matches and gives -1.
            int commitIndex = commitIds.indexOf(commit);

            // Example: ids [c3, c2, c1, c0] with ref c1 gives index 2. refCommitObject becomes c1
            // and indices 3 and 2 are removed, leaving [c3, c2], the commits made after the
            // reference.
            if(commitIndex > 0) {
                refCommitObject = rawCommits.get(commitIndex);
                removeUnrelevantCommits(commitIndex);
            } else if (commitIndex == 0) {
                // The reference commit is the head, so no commit is newer. Both lists are emptied
                // and refCommitObject is left unchanged.
                commitIds.clear();
                rawCommits.clear();
            }
            // if commitIndex == -1, refCommit is outside of gitLog and all commits are kept
            // if commitIndex == 0, no commits will be added to scope
        }

        /**
         * Removes from the end backwards so that each removal does not shift indices still to be
         * removed. An index at or past size removes nothing. A negative index reaches remove(-1)
         * and throws.
         */
        public void removeUnrelevantCommits(int removeFromIndex) {
            // remove the commits from removeFromIndex to the end of the log
            for(int i = commitIds.size()-1; i >= removeFromIndex; i--) {
                commitIds.remove(i);
                rawCommits.remove(i);
            }
        }
    }

    /**
     * Wraps ref-commit information with full list of git-log commits
     *
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class GitScopeData {

        /**
         * May be null. getRefCommit and isPreviousBuildFound guard against it.
         */
        private GitFilesTypes.RefCommitData refCommitData;
        /**
         * Has no null guard. It must be set before isLogEmpty or getHeadCommit is called.
         */
        private GitLogData gitLogData;

        /**
         * @return refCommit id (hash)
         */
        public String getRefCommit() {
            if (refCommitData != null) {
                return refCommitData.getCommit();
            }

            return null;
        }

        /**
         * @return true if refCommitData exists and holds a previous build
         */
        public boolean isPreviousBuildFound() {
            return ((refCommitData != null) && (refCommitData.getPreviousBuild() != null));
        }

        /**
         * @return true if refCommitData exists and holds a value in refCommit
         */
        public boolean isRefCommitFound() {
            return (getRefCommit() != null);
        }

        /**
         * @return true if git-log is empty
         */
        public boolean isLogEmpty() {
            return gitLogData.isEmpty();
        }

        /**
         * @return latest commit id (hash), could be either from git-log or from refCommit
         */
        public String getHeadCommit() {
            // When the log is empty, for example after applyRefCommit cleared it because the
            // reference was the head, the reference commit counts as head. If there is no
            // reference either, this returns null.
            if (! isLogEmpty()) {
                return gitLogData.getHeadCommitName();
            } else {
                // if gitlog is empty, currHead == refCommit
                return getRefCommit();
            }
        }

    }


    @Getter
    @Setter
    @EqualsAndHashCode
    public static class GitDiffDiscoveryData {

        private GitFilesTypes.TreeFilesMap treeFilesMap;
        /**
         * Diffs map and debug lookups both start empty. Only treeFilesMap may be supplied from
         * outside.
         */
        private GitDiffsTypes.GitDiffsFileMap gitDiffsFileMap = new GitDiffsTypes.GitDiffsFileMap();
        private GitDiffLookupsForDebug debugData = new GitDiffLookupsForDebug();

        public GitDiffDiscoveryData(GitFilesTypes.TreeFilesMap fullTreeFilesMap) {
            // A null map is replaced by an empty one, so the put methods can call addOrUpdateFile
            // without null checks.
            if (fullTreeFilesMap != null) {
                treeFilesMap = fullTreeFilesMap;
            } else {
                treeFilesMap = new GitFilesTypes.TreeFilesMap();
            }
        }

        // treeFilesMap management
        public void putAddedFileIndex(DiffEntry entry, int commitIndex) {
            // An added file has only a new side, so its new path and new blob id are recorded. A
            // deleted file has only an old side, so it is recorded by old path and old id.
            addTreeFileCommitIndexByNew(entry, commitIndex);
        }
        public void putDeletedFileIndex(DiffEntry entry, int commitIndex) {
            addTreeFileCommitIndexByOld(entry, commitIndex);
        }
        public void putModifiedFileIndex(DiffEntry entry, int commitIndex, EditList editList) {
            String oldPath = entry.getOldPath();
            String newPath = entry.getNewPath();

            // Different paths are treated as a rename: both the old and the new path get an entry,
            // each with its own blob id. When the paths match, the old path is recorded with the
            // new blob id.
            if (! oldPath.equals(newPath)) {
                putRenamedFileIndex(entry, commitIndex);
            } else {
                treeFilesMap.addOrUpdateFile(entry.getOldPath(), entry.getNewId().name(), commitIndex);
            }
        }
        public void putRenamedFileIndex(DiffEntry entry, int commitIndex) {
            addTreeFileCommitIndexByNew(entry, commitIndex);
            addTreeFileCommitIndexByOld(entry, commitIndex);
        }

        // gitDiffsFileMap management
        public void putAddedFile(String path) {
            // Each diff put writes to gitDiffsFileMap and also mirrors the path into debugData for
            // logging.
            gitDiffsFileMap.putAddedFile(path);
            debugData.addedFile(path);
        }
        public void putDeletedFile(String path) {
            gitDiffsFileMap.putDeletedFile(path);
            debugData.deletedFile(path);
        }
        public void putModifiedFile(String path, EditList editList) {
            gitDiffsFileMap.putModifiedFile(path,editList);
            debugData.modifiedFile(path);
        }
        public void putRenamedFile(String newPath, String oldPath) {
            gitDiffsFileMap.putRenamedFile(newPath, oldPath);
            debugData.renamedFile(newPath, oldPath);
        }
        public void putRenamedAndModifiedFile(String newPath, String oldPath, EditList editList) {
            gitDiffsFileMap.putRenamedAndModifiedFile(newPath, oldPath, editList);
            debugData.renamedAndModifiedFile(newPath, oldPath);
        }

        private void addTreeFileCommitIndexByNew(DiffEntry entry, int commitIndex) {
            treeFilesMap.addOrUpdateFile(entry.getNewPath(), entry.getNewId().name(), commitIndex);
        }

        private void addTreeFileCommitIndexByOld(DiffEntry entry, int commitIndex) {
            treeFilesMap.addOrUpdateFile(entry.getOldPath(), entry.getOldId().name(), commitIndex);
        }

        @Override
        public String toString() {
            // Reports only the sizes of the two maps, keeping log lines short.
            return String.format("treeFilesMap size=%s, gitDiffsFileMap size=%s", treeFilesMap.size(), gitDiffsFileMap.size());
        }
    }

    @Getter
    @Setter
    @NoArgsConstructor
    @EqualsAndHashCode
    public static class GitDiffLookupsForDebug {

        /**
         * The sets drop duplicate paths. The rename maps are keyed by new path, so a second rename
         * into the same path replaces the stored old path.
         */
        private Set<String> addedFiles = new HashSet<>();
        private Set<String> deletedFiles = new HashSet<>();
        private Set<String> modifiedFiles = new HashSet<>();
        private Map<String, String> renamedFiles = new HashMap<>();
        private Map<String, String> renamedAndModifiedFiles = new HashMap<>();

        public void addedFile (String path) {
            addedFiles.add(path);
        }
        public void deletedFile (String path) {
            deletedFiles.add(path);
        }
        public void modifiedFile(String path) {
            modifiedFiles.add(path);
        }
        public void renamedFile(String newPath, String oldPath) {
            renamedFiles.put(newPath, oldPath);
        }
        public void renamedAndModifiedFile(String newPath, String oldPath) {
            renamedAndModifiedFiles.put(newPath, oldPath);
        }

        public String toStringSummary() {
            return String.format("diff-files summary: %s added, %s deleted, %s modified, %s renamed, %s renamedAndModified",
                    addedFiles.size(), deletedFiles.size(), modifiedFiles.size(), renamedFiles.size(), renamedAndModifiedFiles.size());
        }

        public String toStringFullData() {
            StringBuilder builder = new StringBuilder();

            // Categories with no entries add nothing, so the result is an empty string when no
            // diffs were recorded.
            builder.append(toString("\nADDED ", addedFiles))
                   .append(toString("\nDELETED ", deletedFiles))
                   .append(toString("\nMODIFIED ", modifiedFiles))
                   .append(toString("\nRENAMED ", renamedFiles))
                   .append(toString("\nRENAMED_MODIFIED ", renamedAndModifiedFiles));

            return builder.toString();
        }

        /**
         * There are two overloads because added, deleted and modified are sets, while the rename
         * categories are maps from new path to old path.
         */
        private String toString(String title, Set<?> list) {
            if (!list.isEmpty()) {
                return title + ToStringFormatter.toString(list);
            } else {
                return "";
            }
        }

        private String toString(String title, Map<?,?> map) {
            if (!map.isEmpty()) {
                return title + ToStringFormatter.toString(map);
            } else {
                return "";
            }
        }

        /**
         * returns only summary of counters
         *
         */
        @Override
        public String toString() {
            // Returns only counts. The full path lists come from toStringFullData.
            return toStringSummary();
        }
    }

}
