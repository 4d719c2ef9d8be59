package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.controller.GitWorkMsgsCollector;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.SneakyThrows;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 *
 * Abstraction of a set of commands that needs to be run on git repo while collecting git data
 * that is relevant for the commands.<br>
 * This class provides mechanisim that is common to all the commands, inlcuding:
 * <ul>
 *     <li> Common variables set with git repo
 *     <li> Ability to run command.<br>
 *          collect specific messages and errors through getErrorMsg()
 *
 */
@Data
@AllArgsConstructor
public abstract class GitCommand<T> {

    private static Logger LOG = LogFactory.getLogger(GitCommand.class);

    public static final String GIT_COLLECT_ERR = "Failed to collect git ";

    private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";

    private GitRepo gitRepo;

    /**
     * A boundary function that holds the execution of a command and wrap in with try-catch<br>
     * that allow addition of reports into GitWorkMsgsCollector
     *
     */
    public T run() {
        try {
            // With no git handle, null is returned after a warning, without recording anything in
            // the message collector.
            if (gitRepo.getGit() != null) {
                return collectData();
            } else {
                LOG.warn(GIT_NOT_FOUND);
            }
        } catch (Throwable e) {
            // The message is the shared prefix followed by the subclass description, for example
            // "Failed to collect git " + "diffs".
            gitRepo.getGitWorkMsgsCollector().addException(GIT_COLLECT_ERR + getErrorMsg(), this.getClass(), e);
        }

        return null;
    }

    /**
     * @return first 6 characters of given commit's Id
     * @param commit
     */
    public static String shortId(RevCommit commit) {
        return shortId(commit.getName());
    }

    /**
     * @return first 6 characters of given commit's Id
     * @param commitName
     */
    public static String shortId(String commitName) {
        // Assumes a full commit name of at least 6 characters. A shorter string throws
        // StringIndexOutOfBoundsException.
        return commitName.substring(0, 6);
    }

    /**
     * return commits git log data (rawCommits, commitIds), max size is commitLogSize<br>
     * excluding merge commits<br>
     *
     */
    @SneakyThrows
    protected GitCommandInternalTypes.GitLogData collectGitLogData(int commitLogSize) {

        LOG.debug("retrieving commits of gitLog(maxCount={}) ...", commitLogSize);

        GitCommandInternalTypes.GitLogData commitsLogData = new GitCommandInternalTypes.GitLogData();

        // setMaxCount limits the raw log before merges are filtered out. With maxCount=10 and 2
        // merge commits, only 8 commits are collected.
        Iterable<RevCommit> gitLog = getGitLogCommand().setMaxCount(commitLogSize).call();

        for(RevCommit commit : gitLog) {
            // Commits with zero parents (root) or one parent are kept. Those with two or more
            // parents are merges and are skipped.
            if (commit.getParentCount() <= 1) {
                commitsLogData.add(commit);
            } else {
                LOG.trace("skipped merge commit {}", commit.getName());
            }
        }

        LOG.info("collected {} commits in gitLog(maxCount={}) (merge commits excluded)", commitsLogData.size(), commitLogSize);

        return commitsLogData;
    }

    protected Git getGit() {
        return gitRepo.getGit();
    }

    protected GitWorkMsgsCollector getGitWorkMsgsCollector() {
        return gitRepo.getGitWorkMsgsCollector();
    }

    private LogCommand getGitLogCommand() {
        return getGit().log();
    }

    /**
     * Execute the actual command logic, must be implemented by derived class
     *
     */
    protected abstract T collectData() throws Exception;

    /**
     * Return the description appended to the collection error message
     * must be implemented by derived classes
     *
     */
    protected abstract String getErrorMsg();

}
