/*
 * Builds the GitDataRequest for a build from a GitScopeData. It gathers the head commit, the log
 * commits that come before the reference commit with their author contributors, the head commit's
 * file tree when needed, and the diffs against a previous build. collectData runs these steps in
 * that order and then posts a size summary to the GitWorkMonitor. The tree and diff steps delegate
 * to commands from the monitor's command factory. The diff step chooses between the git CLI and
 * JGit by the repo's gitExeFound flag and may replace the request object with the one its command
 * returns.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.ContributorData;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.GitCommitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitDataRequest;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitScopeData;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import lombok.Getter;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.slf4j.Logger;

public class GitDataCollectCommand extends GitCommand<GitDataRequest> {

        private static Logger log = LogFactory.getLogger(GitDataCollectCommand.class);

        public static final String GIT_DATA_COLLECT = "git data collect";
        @Getter
        private GitScopeData gitScopeData;
        /**
         * Starts as an empty request that the collect steps fill in; collectGitDiffs may swap in
         * the object its command returns.
         */
        private GitDataRequest gitData = new GitDataRequest();

        public GitDataCollectCommand(GitRepo gitRepo, GitScopeData refCommitLogData) {
            super(gitRepo);
            this.gitScopeData = refCommitLogData;
        }


        @Override
        protected GitDataRequest collectData() {
            this.collectCommitDetails();
            // Tree files are skipped only when a previous build exists, full data was not
            // requested and no git executable was found. For example, previous build found,
            // sendFullData false and gitExeFound false leaves only commits and diffs.
            if ((!gitScopeData.isPreviousBuildFound()) || (gitScopeData.getRefCommitData().isSendFullData()) || (getGitRepo().isGitExeFound())) {
                   this.collectFilesTree();
            }
            // Diffs are collected only when a previous build was found, so otherwise no diff
            // command runs.
            if (gitScopeData.isPreviousBuildFound()) {
                this.collectGitDiffs();
            }

            // The summary is built after the diff step, so the diff file count and diffDone
            // reflect the possibly replaced gitData.
            this.getGitWorkMonitor().addInfo(String.format("collected git data summary: tree-files size=%s, commits size=%s, contributors size=%s, diff-files %s, diffCliDone=%s",
                                                                            gitData.getTreeFiles().size(),
                                                                            gitData.getCommitDetails().size(),
                                                                            gitData.getContributors().size(),
                                                                            gitData.getBuildDiff().getFiles() != null ? "size=" + gitData.getBuildDiff().getFiles().size() : "weren't collected",
                                                                            gitData.getBuildDiff().isDiffDone())
                                                                 ,true);

            return gitData;
        }

        protected void collectCommitDetails() {
            // The head commit is set even when the log is empty.
            gitData.setHeadCommit(gitScopeData.getHeadCommit());
            if (gitScopeData.isLogEmpty()) {
                log.info("Commit log is empty");
                return;
            }
            // commits are collected up to (not including) the reference commit
            for(RevCommit currentCommit : gitScopeData.getGitLogData().getRawCommits()) {

                // If the reference commit never appears in the log, every raw commit is added.
                if (gitScopeData.isRefCommit(currentCommit)) {
                    break;
                }

                addCommit(currentCommit);
            }

            log.debug("collected from git log:\ncommitLogData:{}\ncontributors:{}"
                    , LogLevelToStringFormatter.toString(Level.DEBUG, gitData.getCommitDetails())
                    , LogLevelToStringFormatter.toString(Level.DEBUG, gitData.getContributors()));
        }

        protected void collectGitDiffs() {
            GitDataRequest diffResult;
            if (getGitRepo().isGitExeFound()) {
                // The diff command returns the request object, and gitData is replaced by it when
                // it is not null, so later reads see the diff results.
                diffResult = getGitWorkMonitor().getCommandFactory().createGitDiffsCollectWithCliCommand(getGitRepo(), gitScopeData, gitData).run();
            }else {
                // JGit is the fallback when discoverGitExe did not find a runnable git executable.
                diffResult = getGitWorkMonitor().getCommandFactory().createGitDiffsCollectWithJGitCommand(getGitRepo(),gitScopeData,gitData).run();
            }
            if (diffResult != null) {
                gitData = diffResult;
            }
        }

        protected void addCommit(RevCommit revCommit) {
            PersonIdent authorIdent = revCommit.getAuthorIdent();
            PersonIdent committerIdent = revCommit.getCommitterIdent();

            // Author and committer times are epoch milliseconds from Date.getTime. The contributor
            // is stored as the index returned by gitData.addContributor rather than inline.
            gitData.addCommitData(
                    new GitCommitData(revCommit.getName(),
                                    authorIdent.getWhen().getTime(),
                                         committerIdent.getWhen().getTime(),
                                         revCommit.getFullMessage(),
                                         this.getContributorIndex(revCommit),
                                         GitUtils.isMergeCommit(revCommit)));

        }

        protected int getContributorIndex(RevCommit revCommit) {
            PersonIdent authorIdent = revCommit.getAuthorIdent();

            // Only the author's name and email form the contributor; the committer is not recorded
            // as one.
            return gitData.addContributor(new ContributorData(authorIdent.getName(), authorIdent.getEmailAddress()));
        }

        protected void collectFilesTree() {
           // The tree is taken at the head commit held by the log data.
           gitData.setTreeFiles(getGitWorkMonitor().getCommandFactory().createGitTreeFilesCommand(this.getGitRepo(),gitScopeData.getGitLogData().getHeadCommit()).run());
        }



}
