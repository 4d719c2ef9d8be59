/*
 * Collects diffs through the git command-line tool and writes them into the shared diff data. It
 * runs one diff from the reference commit to HEAD, then one show per logged commit other than the
 * reference commit. It also prunes empty commit entries from the tree files.
 */
package io.velradex.onpremise.agents.infra.git.commands.gitcli;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.git.commands.CollectDiffsCommand;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;

import org.eclipse.jgit.revwalk.RevCommit;

public class CollectDiffsWithCliCommand extends CollectDiffsCommand
{
    
    public CollectDiffsWithCliCommand(final GitRepo gitRepo, final GitCommandInternalTypes.GitScopeData gitScopeData, final GitServiceApiTypes.GitDataRequest gitData)
    {
        super(gitRepo, gitScopeData, gitData);
    }

    @Override
    protected void collectDiffsFromPrevBuild()
    {
        getGitWorkMonitor().getCommandFactory()
            .createGitCommitDiffsCliCommand(getGitRepo(), getGitLogData().getRefCommitObject(), getGitDiffData())
            .run();
    }

    @Override
    protected void collectCommitsDiffs()
    {
        // The index advances only for commits that are actually shown, so the indexes have no
        // gaps. For example, raw commits [X, ref, Y] give X index 0 and Y index 1.
        int commitIndex = 0;
        for (RevCommit currentCommit : getGitLogData().getRawCommits()) {
            if (!getGitScopeData().isRefCommit(currentCommit)) {
                getGitWorkMonitor().getCommandFactory()
                    .createGitCommitShowCliCommand(getGitRepo(),currentCommit, commitIndex++, getGitDiffData())
                    .run();
            }
        }
    }

    @Override
    protected void finalizeTreeFiles()
    {
        // Pruning happens only when reference commit data exists and does not ask for full data.
        // With no reference commit data, the tree files are left as they are.
        if (getGitScopeData().getRefCommitData() != null && !getGitScopeData().getRefCommitData().isSendFullData()) {
            getGitData().getTreeFiles().removeEmptyCommitEntries();
        }
    }

}
