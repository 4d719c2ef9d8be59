/*
 * Builds a map from each file path to the indexes, within a given commit list, of the commits that
 * changed that file. Each commit is diffed by name and status only: against its single parent, or
 * against an empty tree when it has no parents. Every diff entry appends the commit's index to one
 * or two paths. The map is a field filled during execute, so the base class's discover returns
 * whatever was collected even when a later commit fails.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.onpremise.agents.buildscanner.scm.utils.ToStringFormatter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.AbstractTreeIterator;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import io.velradex.dependencies.org.slf4j.Logger;

public class FileCommitsDiscoveryProcedure extends GitDiscoveryProcedure<Map<String, List<Integer>>> {
    private static Logger LOG = LogFactory.getLogger(FileCommitsDiscoveryProcedure.class);


    public static final String ERROR = "files commit indices";

    private List<RevCommit> commitList;
    /**
     * Keys are paths as reported by the diff entries. Each list grows in ascending index order
     * because commits are visited in list order.
     */
    private Map<String, List<Integer>> file2CommitsMap = new HashMap<String, List<Integer>>();

    // for logging
    private int diffsTotalCtr = 0;


    public FileCommitsDiscoveryProcedure(Git git, List<RevCommit> commitList) {
        super(git);
        this.commitList = commitList;
    }


    @Override
    protected Map<String, List<Integer>> execute() throws Exception {
        LOG.debug("Collecting files commits indices ...");
        // commitIndex advances for every commit, including merges that produce no diffs, so the
        // recorded indexes always equal positions in commitList.
        int progressStep = resolveProgressStep(commitList.size());
        int commitIndex = 0;
        for (RevCommit currentCommit : commitList) {
            String commitName = currentCommit.getName();

            List<DiffEntry> diffsInCommit = getDiffsInCommit(currentCommit);
            handleGitDiff(commitIndex, commitName, diffsInCommit);

            // Index 0 is excluded, so the first commit never triggers a progress line.
            if(progressStep!=0 && (commitIndex>0) && commitIndex % progressStep == 0) {
                LOG.info("{} from {} commits were handled ... ", commitIndex, commitList.size());
            }

            commitIndex++;
        }
        LOG.info("collected {} committed files with commit indicies; analyzed commit log size={}, {} diffs (full print in DEBUG)",
                file2CommitsMap.size(), commitList.size(), diffsTotalCtr);
        LOG.debug("committed files with commit indicies:{}", ToStringFormatter.FileCommitsFormatter.toStringFileCommits(file2CommitsMap));
        return file2CommitsMap;
    }

    @Override
    protected Map<String, List<Integer>> getResult() {
        return file2CommitsMap;
    }

    @Override
    protected String getErrorMsg() {
        return ERROR;
    }

    /**
     * Each entry adds the current index to the affected path: the new path for additions and
     * copies, the old path for deletions and modifications, and both paths for renames. This keeps
     * a renamed file's history reachable under either name. The method returns the shared map, not
     * a per-commit copy.
     */
    protected Map<String, List<Integer>> handleGitDiff(int commitIndex, String commit, List<DiffEntry> diffs) {
        for (DiffEntry entry : diffs) {
            diffsTotalCtr++;
            switch (entry.getChangeType()) {
                case ADD:
                    addCommitToFile(entry.getNewPath(), commitIndex);
                    break;
                case DELETE:
                    addCommitToFile(entry.getOldPath(), commitIndex);
                    break;
                case MODIFY:
                    addCommitToFile(entry.getOldPath(), commitIndex);
                    break;
                case RENAME:
                    addCommitToFile(entry.getNewPath(), commitIndex);
                    addCommitToFile(entry.getOldPath(), commitIndex);
                    break;
                case COPY:
                    addCommitToFile(entry.getNewPath(), commitIndex);
                    break;
            }
        }
        LOG.trace("done diffs for commit [{}, commitIndex={}], diffs size={}: file2CommitsMap size={}", commit, commitIndex, diffs.size(),
                file2CommitsMap.size());
        return file2CommitsMap;
    }


    /**
     * A null commit, or a merge commit with two or more parents, yields no diffs and so
     * contributes no indexes. A root commit is compared with an empty tree, so all of its files
     * count as changed.
     */
    protected List<DiffEntry> getDiffsInCommit(RevCommit currentCommit) throws Exception {
        if (currentCommit != null) {
            RevCommit[] parents = currentCommit.getParents();
            if (parents.length == 1) {
                return getCommitsDiff(currentCommit, parents);
            } else if (parents.length == 0) {
                return getDiffForInitalCommit(currentCommit);
            }
        }
        return new ArrayList<>();
    }

    private List<DiffEntry> getCommitsDiff(RevCommit currentCommit, RevCommit[] parents) throws Exception {
        List<DiffEntry> diff = new ArrayList<>();
        for (RevCommit parentCommit : parents) {
            // A parent whose tree is not loaded cannot be diffed, so the commit is treated like a
            // root commit and every file in its tree receives the index.
            if (parentCommit.getTree() == null) {
                return getDiffForInitalCommit(currentCommit);
            } else {
                diff.addAll(getDiffBetweenTrees(parentCommit.getTree().getId(), currentCommit.getTree().getId()));
            }
        }
        return diff;
    }

    private List<DiffEntry> getDiffForInitalCommit(RevCommit currentCommit) throws Exception {
        Repository repository = getGit().getRepository();
        // The reader only backs the tree parsers and is closed once the diff has been computed.
        try (ObjectReader reader = repository.newObjectReader()) {
            ObjectId head = currentCommit.getTree().getId();
            CanonicalTreeParser newTreeIter = new CanonicalTreeParser(null, reader, head);
            AbstractTreeIterator emptyTreeIter = new EmptyTreeIterator();
            // The empty tree is passed as the old side, so every path in the commit's tree is
            // reported as ADD.
            return executeDiffCommand(newTreeIter, emptyTreeIter);
        }
    }


    private List<DiffEntry> getDiffBetweenTrees(ObjectId oldTreeId, ObjectId newTreeId) throws Exception {
        Repository repository = getGit().getRepository();
        try (ObjectReader reader = repository.newObjectReader()) {
            CanonicalTreeParser newTreeIter = new CanonicalTreeParser(null, reader, newTreeId);
            CanonicalTreeParser oldTreeIter = new CanonicalTreeParser(null, reader, oldTreeId);
            return executeDiffCommand(newTreeIter, oldTreeIter);
        }
    }


    private List<DiffEntry> executeDiffCommand(AbstractTreeIterator newTreeIter, AbstractTreeIterator oldTreeIter) throws Exception {
        // Name-and-status mode reports only paths and change types and skips comparing content,
        // which is all handleGitDiff reads.
        return getGit().diff().setNewTree(newTreeIter).setOldTree(oldTreeIter).setShowNameAndStatusOnly(true).call();
    }


    /**
     * The list is created the first time a path is seen. Duplicate indexes are not filtered, so a
     * path reported twice in one commit would receive the same index twice.
     */
    private void addCommitToFile(String fileName, int commitIndex) {
        if (file2CommitsMap.get(fileName) == null) {
            file2CommitsMap.put(fileName, new ArrayList<Integer>());
        }
        file2CommitsMap.get(fileName).add(commitIndex);
    }

    /**
     * Builds a size header such as "(size={3}:" followed by either one numbered "[i] entry" line
     * per element or a single Arrays.toString rendering.
     */
    public static <T> String toStringList(List<T> list, boolean pretty) {
        StringBuffer buf = new StringBuffer();
        buf.append(String.format("(size={%s}:%n", list.size()));
        if (pretty) {
            int ctr = 0;
            for (T entry : list) {
                buf.append(String.format("[%d] %s%n", ctr++, entry));
            }
        } else {
            buf.append(Arrays.toString(list.toArray()));
        }
        return buf.toString();
    }


    /**
     * Builds "1" followed by one zero fewer than the digit count. For example, 4321 commits give
     * 1000, so progress is logged at indexes 1000, 2000, 3000 and 4000. A size of 0 or any
     * single-digit size gives 1.
     */
    private static int resolveProgressStep(int totalSize) {
        int step = 0;
        String totalSizeAsString = Integer.toString(totalSize);

        // power of ten with one digit less than totalSize
        step = Integer.parseInt("1" + new String(new char[totalSizeAsString.length() - 1]).replace("\0", "0"));
        return step;
    }

}
