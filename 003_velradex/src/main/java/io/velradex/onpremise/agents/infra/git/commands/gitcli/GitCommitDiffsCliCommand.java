/*
 * Runs "git diff <ref> HEAD --name-status -M100" to record in the shared diff data the net file
 * changes between the reference commit and HEAD. Modified entries are stored without content, as
 * null. The command counts every output line and the lines that were classified. reportResults
 * then marks the CLI step done and reports the counts together with the debug summary.
 */
package io.velradex.onpremise.agents.infra.git.commands.gitcli;

import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class GitCommitDiffsCliCommand extends GitCommitCliCommand
{
    private static Logger LOG = LogFactory.getLogger(GitCommitDiffsCliCommand.class);

    /**
     * With -M100, git reports a rename only for identical content, so a renamed and edited file
     * shows up as a delete plus an add.
     */
    public static final String GIT_DIFF_CMD_FMT = "git diff %s HEAD --name-status -M100";

    private GitFileFilter filter = new GitFileFilter();

    /**
     * totalDiffs counts every output line, and handledDiffs counts those that classifyDiff
     * accepted. The difference is reported as ignored: 10 lines with 8 accepted gives "ignored 2".
     */
    private int totalDiffs = 0;
    private int handledDiffs = 0;

    public GitCommitDiffsCliCommand(GitRepo gitRepo, RevCommit refCommit, GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData)
    {
        super(gitRepo, refCommit, gitDiffData);
    }

    @Override
    protected String buildCliCmd()
    {
        return String.format(GIT_DIFF_CMD_FMT, getRefCommitId());
    }

    @Override
    protected void setAddedFile(String filePath)
    {
        getGitDiffData().putAddedFile(filePath);
    }

    @Override
    protected void setDeletedFile(String filePath)
    {
        getGitDiffData().putDeletedFile(filePath);
    }

    @Override
    protected void setModifiedFile(String filePath)
    {
        getGitDiffData().putModifiedFile(filePath, null);
    }

    @Override
    protected void setRenamedFile(String newFilePath, String oldFilePath)
    {
        getGitDiffData().putRenamedFile(newFilePath, oldFilePath);
    }

    @Override
    protected void setRenamedAndModifiedFile(String newFilePath, String oldFilePath)
    {
        getGitDiffData().putRenamedAndModifiedFile(newFilePath, oldFilePath, null);
    }

    @Override
    protected boolean handleOutputLine(String line)
    {
        if (classifyDiff(line)) {
            handledDiffs++;
        }

        totalDiffs++;

        // Returning true keeps every line in cliOutput, rejected ones included, so the logged
        // output mirrors git's full output.
        return true;
    }

    @Override
    protected void reportResults()
    {
        // This flag is set only here, and the base class calls this method only after git exits
        // with status 0.
        getGitDiffData().setGitCliDone(true);

        LOG.debug("git-diff-cli output ({} lines): {}", getCliOutput().size(), toStringCliOuptput());
        getGitWorkMonitor().addDebug(String.format("git-diff-cli output: %s", toStringCliOuptputForCockpit()));

        // The reported count is the size of the shared diff map, which may also hold entries that
        // were put there before this command ran.
        if (!getGitDiffData().getGitDiffsFileMap().isEmpty()) {
            getGitWorkMonitor().addInfo(String.format("collected by git-diff-cli %s diffs, ignored %s diffs, %s",
                getGitDiffData().getGitDiffsFileMap().size(),
                totalDiffs - handledDiffs,
                getGitDiffData().getDebugData().toStringSummary()), true);
            getGitWorkMonitor().addDebug(String.format("git-diff-cli result details:%s", getGitDiffData().getDebugData().toStringFullData()));

        }
        else {
            getGitWorkMonitor().addInfo("No diffs detected by git-diff-cli", true);
        }

    }

}
