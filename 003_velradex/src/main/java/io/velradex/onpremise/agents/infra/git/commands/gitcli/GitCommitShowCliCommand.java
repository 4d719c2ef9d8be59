/*
 * Runs "git show <commit> --name-status --pretty=format:%H" for one commit. For each touched path
 * it records the caller's commit index in the shared tree-file data, and it adds a per-commit
 * debug entry. The constructor clears the shared debug data, so the summary reported covers only
 * this commit. That holds as long as each command is run before the next one is created, as
 * CollectDiffsWithCliCommand does.
 */
package io.velradex.onpremise.agents.infra.git.commands.gitcli;

import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.git.commands.GitUtils;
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
public class GitCommitShowCliCommand extends GitCommitCliCommand
{
    private static Logger LOG = LogFactory.getLogger(GitCommitShowCliCommand.class);

    
    private static final String GIT_SHOW_CMD_FMT = "git show %s ";
    /**
     * %H makes the first output line the full commit hash, with the name-status lines after it.
     */
    private static final String GIT_SHOW_OPTS = "--name-status --pretty=format:%H";

    /**
     * Position of this commit among the shown commits, set by the caller and stored against every
     * path this commit touches.
     */
    private int commitIndex;

    public GitCommitShowCliCommand(GitRepo gitRepo, RevCommit refCommit, int commitIndex, GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData)
    {
        super(gitRepo, refCommit, gitDiffData);
        this.commitIndex = commitIndex;
        
        // Debug data is shared across commands, so it is reset here to start this commit's summary
        // empty.
        getGitDiffData().getDebugData().clear();
    }

    @Override
    protected String buildCliCmd()
    {
        return String.format(GIT_SHOW_CMD_FMT, getRefCommitId()) + GIT_SHOW_OPTS;
    }

    @Override
    protected boolean handleOutputLine(String line)
    {
        // Ignore the first line. It holds the commit hash.
        if (line.contains(getRefCommitId())) {
            return false;
        }

        // Rejected lines are not stored, so cliOutput ends up holding only accepted file lines.
        return classifyDiff(line);
    }

    @Override
    protected void setAddedFile(String filePath)
    {
        updateTreeFile(filePath);
        getGitDiffData().getDebugData().addedFile(filePath);
    }

    @Override
    protected void setDeletedFile(String filePath)
    {
        updateTreeFile(filePath);
        getGitDiffData().getDebugData().deletedFile(filePath);
    }

    @Override
    protected void setModifiedFile(String filePath)
    {
        updateTreeFile(filePath);
        getGitDiffData().getDebugData().modifiedFile(filePath);
    }

    @Override
    protected void setRenamedFile(String newFilePath, String oldFilePath)
    {
        // Both the old and new paths of a rename get this commit's index, so each name's tree
        // entry reflects the change.
        updateTreeFile(newFilePath);
        updateTreeFile(oldFilePath);
        getGitDiffData().getDebugData().renamedFile(newFilePath, oldFilePath);
    }

    @Override
    protected void setRenamedAndModifiedFile(String newFilePath, String oldFilePath)
    {
        updateTreeFile(newFilePath);
        updateTreeFile(oldFilePath);
        getGitDiffData().getDebugData().renamedAndModifiedFile(newFilePath, oldFilePath);
    }

    @Override
    protected void reportResults()
    {
        // The command is rebuilt without its options and used only in messages.
        String cmd = String.format(GIT_SHOW_CMD_FMT, getRefCommitId());
        
        // Empty output means no line passed parsing and the filter, so the report says no diffs
        // were detected.
        if (!getCliOutput().isEmpty()) {
            LOG.debug("'{}' output ({} lines): {}", cmd, getCliOutput().size(), toStringCliOuptput());

            getGitWorkMonitor().addDebug(String.format("commitIndex=%s%s, %s output: %s, DIFFS COLLECTED: %s, %s",
                commitIndex, mergeCommitString(), cmd, toStringCliOuptputForCockpit(),
                getGitDiffData().getDebugData().toStringSummary(), getGitDiffData().getDebugData().toStringFullData()));
        }
        else {
            getGitWorkMonitor().addDebug(String.format("commitIndex=%s%s, commit %s, no diffs detected", commitIndex, mergeCommitString(), getRefCommitId()));
        }

    }

    private String mergeCommitString()
    {
        return GitUtils.isMergeCommit(getRefCommit())  ? "(merge commit)" : "";
    }

    private void updateTreeFile(String filePath)
    {
        getGitDiffData().addOrUpdateTreeFile(filePath, this.commitIndex);
    }

}
