/*
 * Collects every file path in the tree of the most recent commit into a GitFileNamesContainer,
 * optionally limited to one folder derived from the module name. execute walks the tree
 * recursively, feeds each path to the container and logs the count. It closes the walk whether or
 * not an exception occurs. getResult hands back the same container instance that execute fills.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.dependencies.ch.qos.logback.classic.Level;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.logback.LogbackToStringFormatter;

import java.util.Iterator;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitFileNamesDiscoveryProcedure  extends GitDiscoveryProcedure<GitFileNamesContainer> {

    private static Logger LOG = LogFactory.getLogger(GitFileNamesDiscoveryProcedure.class);

    /**
     * Returned by getErrorMsg as the label for this procedure.
     */
    public static final String ERROR = "file names";

    private String moduleName;


    /**
     * Shared between execute and getResult, and paths from repeated execute calls accumulate in
     * it.
     */
    GitFileNamesContainer fileNamesContainer = new GitFileNamesContainer();

    public GitFileNamesDiscoveryProcedure(Git git, String moduleName) {
        super(git);
        this.moduleName = moduleName;
    }

    @Override
    protected GitFileNamesContainer execute() throws Exception {
        TreeWalk treeWalk = null;

        try {
            Repository repo = getGit().getRepository();
            // Taken from the single newest entry of the git log.
            RevTree tree = getLastCommitTree();

            // now use a TreeWalk to iterate over all files in the Tree recursively
            // you can set Filters to narrow down the results if needed
            treeWalk = new TreeWalk(repo);
            treeWalk.addTree(tree);
            treeWalk.setRecursive(true);
            // With recursion on, subfolders are entered rather than reported, so the loop sees
            // only file paths.
            treeWalk.setPostOrderTraversal(false);
            // Must run before the first next() so that the filter shapes the whole walk.
            applyModuleNameFilter(treeWalk);
            while (treeWalk.next()) {
                fileNamesContainer.addGitFile(treeWalk.getPathString());
            }

            LOG.info("collected {} file names from 'git' for module '{}'", fileNamesContainer.getSize(), moduleName);
            LOG.debug("File names for module '{}':\n{}", moduleName, LogbackToStringFormatter.toString(Level.DEBUG, fileNamesContainer.getTreeFilesMap()));
        }
        finally {
            if (treeWalk != null) {
                treeWalk.close();
            }
        }
        return fileNamesContainer;
    }

    @Override
    protected GitFileNamesContainer getResult() {
        return fileNamesContainer;
    }

    @Override
    protected String getErrorMsg() {
        return ERROR;
    }

    private RevTree getLastCommitTree() throws Exception {
        // setMaxCount(1) limits the log to the newest commit reachable from HEAD.
        LogCommand logCmd = getGit().log().setMaxCount(1);

        Iterable<RevCommit> gitLog = logCmd.call();
        Iterator iterator = gitLog.iterator();
        if (iterator.hasNext()) {
            RevCommit revCommit = (RevCommit) iterator.next();
            return revCommit.getTree();
        }
        // Reached when the log yields no commit.
        return null;
    }

    private void applyModuleNameFilter(TreeWalk treeWalk) {
        if (StringUtils.isNullOrEmpty(moduleName)) {
            LOG.info("No module name was provided, getting all files from git");
            return;
        }

        // For example, module 'parent/child' becomes the filter 'child', so only paths equal to or
        // under 'child' at the repository root are walked. A name without a slash leaves the walk
        // unfiltered.
        int lastFolderIndex = moduleName.lastIndexOf("/");
        String moduleFilter = moduleName;
        if (lastFolderIndex != -1) {
            moduleFilter = moduleName.substring(lastFolderIndex + 1);
            LOG.info("Using trancated module name '{}' instead of the original '{}'", moduleFilter, moduleName);
            treeWalk.setFilter(PathFilter.create(moduleFilter));
        }
        else {
            LOG.info("Ignore short module name {}, getting all files from git", moduleFilter);

        }

    }




}
