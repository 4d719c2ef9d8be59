/*
 * Reads up to commitHistoryLimit commits from the git log into a caller-supplied SCMInfo, then, if
 * anything was recorded, derives per-file commit indexes from them. The constructor links
 * SCMInfo's commit history, contributor and commit-log lists to this object's lists, so every add
 * during exploration lands directly in the SCMInfo. With contributors enabled, each commit stores
 * a compact record pointing into a deduplicated contributor list. Otherwise each commit stores
 * full author and committer details and contributors stays empty. The file phase runs as its own
 * discovery procedure, so its failure is reported separately and leaves the commit log data in
 * place.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.dependencies.ch.qos.logback.classic.Level;

import io.velradex.onpremise.agents.buildscanner.scm.api.CommitLogData;
import io.velradex.onpremise.agents.buildscanner.scm.api.ContributorData;
import io.velradex.onpremise.agents.buildscanner.scm.api.FullCommitLogData;
import io.velradex.onpremise.agents.buildscanner.scm.api.SCMInfo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logback.LogbackToStringFormatter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Commit log exploration
 */
public class GitCommitLogDiscoveryProcedure extends GitDiscoveryProcedure<SCMInfo> {

    private static Logger LOG = LogFactory.getLogger(GitCommitLogDiscoveryProcedure.class);

    public static final String ERROR = "commit log";

    private int commitHistoryLimit;
    private boolean withContributors;

    private SCMInfo scmInfo;
    private List<String> commitHistory;
    private List<ContributorData> contributors;
    private List<FullCommitLogData> fullCommitLogDataList = new ArrayList<FullCommitLogData>();
    private List<CommitLogData> commitLogDataList = new ArrayList<CommitLogData>();
    /**
     * Every commit the log returns, including the one fetched beyond the limit; these are what the
     * file phase diffs.
     */
    private List<RevCommit> rawCommits = new ArrayList<RevCommit>();


    public GitCommitLogDiscoveryProcedure(Git git, int commitHistoryLimit, boolean withContributors, SCMInfo scmInfo ) {
        super(git);
        this.commitHistoryLimit = commitHistoryLimit;
        this.withContributors = withContributors;
        this.scmInfo = scmInfo;
        // scmInfo must be non-null. Its commit-log list is replaced by whichever list of this
        // object will be filled, so records added later appear in it.
        if (withContributors) {
            this.scmInfo.setCommitLogData(commitLogDataList);
        } else {
            this.scmInfo.setCommitLogData(fullCommitLogDataList);
        }
        this.commitHistory = scmInfo.getCommitHistory();
        this.contributors = scmInfo.getContributors();
    }


    @Override
    protected SCMInfo execute() throws Exception {
        exploreCommitsLog();
        // History is filled for every commit within the limit, so one recorded commit makes this
        // false. With a limit of 0 nothing is recorded and the file phase is skipped.
        if (!scmInfo.isEmpty()) {
            exploreFilesCommits();
        }
        return scmInfo;
    }

    @Override
    protected SCMInfo getResult() {
        return scmInfo;
    }

    @Override
    protected String getErrorMsg() {
        return ERROR;
    }


    protected void exploreCommitsLog() throws Exception {
        LOG.debug("Retrieving git commits log data by limit={} ...", commitHistoryLimit);

        // One commit more than the limit is requested, and the extra one is kept only in
        // rawCommits. For example, a limit of 3 returns up to 4 commits: positions 0 to 2 enter
        // the history, and position 3 is passed only to the file phase.
        LogCommand logCommand = getGit().log().setMaxCount(commitHistoryLimit + 1);

        Iterable<RevCommit> gitLog = logCommand.call();
        int ctr = 1;
        for (RevCommit revCommit : gitLog) {
            if (ctr <= commitHistoryLimit) {
                commitHistory.add(revCommit.getName());
                // The first commit the log returns becomes headCommit.
                if (ctr == 1) {
                    scmInfo.setHeadCommit(revCommit.getName());
                }

                if (withContributors) {
                    handleCommitLogWithContributors(revCommit);
                } else {
                    handleFullCommitLogData(revCommit);
                }
            }

            rawCommits.add(revCommit);
            ctr++;
        }

        LOG.info("collected: commit log size={}, contributors size={} (full print in DEBUG)", commitHistory.size(), contributors.size());

        LOG.debug("collected from commit log:\ncommitHistory: {}\ncommitLogData:{}\ncontributors:{}",
                LogbackToStringFormatter.toString(Level.DEBUG, commitHistory),
                withContributors ? LogbackToStringFormatter.toString(Level.DEBUG, commitLogDataList) : LogbackToStringFormatter.toString(Level.DEBUG, fullCommitLogDataList),
                LogbackToStringFormatter.toString(Level.DEBUG, contributors));
    }

    // Phase #2 - files explorations via diff within commits
    protected void exploreFilesCommits() {

        // Because rawCommits includes the extra commit, file indexes can reach commitHistoryLimit,
        // one past the last history position.
        FileCommitsDiscoveryProcedure filesCollectProc = new FileCommitsDiscoveryProcedure(getGit(), rawCommits);
        // discover never throws. On failure it returns the map filled so far, which may be empty.
        scmInfo.setCommitsPerFile(filesCollectProc.discover());
    }


    protected void handleFullCommitLogData(RevCommit revCommit) {
        PersonIdent authorIdent = revCommit.getAuthorIdent();
        PersonIdent committerIdent = revCommit.getCommitterIdent();
        // Both times are epoch milliseconds, and the full message is kept rather than only its
        // first line.
        FullCommitLogData fullCommitLogData = new FullCommitLogData(
                revCommit.getName(),
                authorIdent.getName(),
                authorIdent.getEmailAddress(),
                committerIdent.getName(),
                committerIdent.getEmailAddress(),
                authorIdent.getWhen().getTime(),
                committerIdent.getWhen().getTime(),
                revCommit.getFullMessage());
        fullCommitLogDataList.add(fullCommitLogData);
    }

    protected void handleCommitLogWithContributors(RevCommit revCommit) {
        PersonIdent authorIdent = revCommit.getAuthorIdent();
        PersonIdent committerIdent = revCommit.getCommitterIdent();
        int contributorIndex = getContributorIndex(revCommit);
        // Only the author identity is stored, through its index into contributors; for the
        // committer only the timestamp is kept.
        CommitLogData commitLogData = new CommitLogData(revCommit.getName(), authorIdent.getWhen().getTime(), committerIdent.getWhen().getTime(), revCommit.getFullMessage(), contributorIndex);
        this.commitLogDataList.add(commitLogData);
    }

    /**
     * Authors are matched with ContributorData's equals and numbered by first appearance, so
     * authors A, B, A yield indexes 0, 1, 0. Because contributors is SCMInfo's own list, the
     * indexes point into SCMInfo's contributors.
     */
    protected int getContributorIndex(RevCommit revCommit) {
        PersonIdent authorIdent = revCommit.getAuthorIdent();
        ContributorData contributor = new ContributorData(authorIdent.getName(), authorIdent.getEmailAddress());
        int contributorIndex = contributors.indexOf(contributor);
        if (contributorIndex == -1) {
            contributors.add(contributor);
            return (contributors.size() - 1);
        } else {
            return contributorIndex;
        }
    }
}
