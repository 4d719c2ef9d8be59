/*
 * Gathers the git facts for one build session (HEAD commit, reference commit, changed files and
 * diff ranges) into the GitData held by a shared GitDiscoveryData object. setInput must run before
 * execute, because every path reads the session type and reference-commit input. execute first
 * derives a reference id for the git CLI commands. It then either runs the full diff collection,
 * branching on regular versus pull-request builds, or, when no git executable was found, falls
 * back to recording only the HEAD and reference commits. Progress and results are reported through
 * the git work monitor.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import static io.velradex.onpremise.agents.infra.git.utils.GitUtils.shortId;
import static io.velradex.onpremise.agents.infra.git.utils.InternalTypesPrinter.DEBUG_DATA_PRINTER;

import io.velradex.onpremise.agents.infra.git.api.GitDataPrinter;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.RefCommitData;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.ScmData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;
import io.velradex.onpremise.agents.infra.git.jgit.commands.GitTreeFilesCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData.BuildSessionType;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper=true)
public class CollectGitDataStep extends GitWorkProcStep<GitData, CollectGitDataStepInput> {

    private static Logger LOG = LogFactory.getLogger(CollectGitDataStep.class);

    private static final String COLLECT_FOR_REGULAR_BUILD_MSG = "collecting git data for regular build: ";
    private static final String COLLECT_FOR_PR_BUILD_MSG= "collecting git data for PR build: ";
    private static final String NO_REF_COMMIT_MSG= " (ref-commit is 'null' and sendFullDasta is 'false')";
    /**
     * Set only by setInput; stays null until then, so execute and resolveReferenceId depend on
     * setInput having been called first.
     */
    private RefCommitData refCommitData;
    private BuildSessionData bsData;
    /**
     * Field initializers run after super(controller) returns, so the inherited getGitRepo() is
     * already usable here; they also run before the constructor body, so getData() on the next
     * constructor line finds this object in place.
     */
    private GitDiscoveryData gitDiscoveryData = new GitDiscoveryData(getGitRepo().getRepoPath());

    public CollectGitDataStep(GitController controller) {
        super(controller);
        // Attaches the repository URL and SCM settings to the GitData before any collection runs.
        getData().setScmData(new ScmData(getGitRepo().getRepoUrl(), getCfg().getScmSettings()));
    }

    @Override
    public boolean execute()  {
        // Runs on both branches below, so the reference id is set even when no git executable
        // exists.
        resolveReferenceId();

        if (getGitRepo().isGitExeFound()) {
            execBuildDiffs();
        }
        else {
            executeWithoutGitExec();
        }

        // Returns true on every path that completes; problems surface as monitor messages or as
        // thrown exceptions.
        return true;
    }

    protected void execBuildDiffs() {
        switch (bsData.getBuildSessionType()) {
            case BUILD: executeRegularBuild(); break;
            case PULLREQUEST: executePullRequestBuild(); break;
            // Other session types collect nothing, but still pass through the file merge and
            // summary below.
            default: break;
        }

        // Runs after whichever collection path ran, including the full-tree path, and moves the
        // files recorded in gitDiscoveryData into the GitData build diffs.
        gitDiscoveryData.addDicoveredFilesToBuildDiffs();

        // The monitor gets an INFO-level summary, while the complete dump goes only to the debug
        // log.
        getGitWorkMonitor().addInfo("collected git data summary:" + GitDataPrinter.toString(Level.INFO, getData()), true);
        LOG.debug("full git data:\n{}", GitDataPrinter.toString(Level.DEBUG, getData()));
    }

    protected void executeWithoutGitExec() {
        // Only regular builds get commits here; a pull-request build without a git executable
        // records no HEAD or reference commit.
        if (bsData.getBuildSessionType() == BuildSessionType.BUILD) {
            fillHeadCommit();
            // The input reference commit is copied as it is, possibly null, and no diffs are
            // collected.
            setRefCommit(refCommitData.getCommit());
        }

        getGitWorkMonitor().addInfo("git data was not collected properly, since gitExec was not found on path:" + getGitRepo().getGitExecPath(), true);
        getGitWorkMonitor().addInfo("collected git data:" + GitDataPrinter.toString(Level.INFO, getData()), true);
    }

    @Override
    public void setInput(CollectGitDataStepInput input) {
        this.bsData = input.getBsData();
        this.refCommitData = input.getRefCommitData();
    }

    @Override
    public GitData getData() {
        // GitData is owned by gitDiscoveryData, so the commands that fill gitDiscoveryData and
        // callers of getData see the same object.
        return gitDiscoveryData.getGitData();
    }

    protected void resolveReferenceId() {
        String referenceId = null;
        switch (bsData.getBuildSessionType()) {
            case BUILD:
                LOG.debug("{} - build-session type {} : using ref-commit '{}' for git-cli",
                        getClass().getSimpleName(), BuildSessionType.BUILD, shortId(refCommitData.getCommit()));
                // For a regular build the CLI reference is the shortened reference commit id.
                referenceId = shortId(refCommitData.getCommit());
                break;

            case PULLREQUEST:
                LOG.debug("{} - build-session type {} : using target branch '{}' for git-cli",
                        getClass().getSimpleName(), BuildSessionType.PULLREQUEST, bsData.getPullRequestParams().getTargetBranch());
                // For a pull request the CLI reference is the target branch name, not a commit.
                referenceId = bsData.getPullRequestParams().getTargetBranch();
                break;

            default:
                break;
        }

        // Any other session type leaves the reference id null.
        gitDiscoveryData.setReferenceId(referenceId);;
    }

    protected void executeRegularBuild() {
        // A full-data request wins even when a reference commit exists: no diffs are taken, HEAD
        // comes from the tree command, and the reference commit is not set.
        if (refCommitData.isSendFullData()) {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + "collecting full files tree without diffs", true);
            collectFullFilesTree();
            return;
        }

        fillHeadCommit();

        if (refCommitData.getCommit() != null) {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + String.format("collect incremental diffs by ref-commit %s", shortId(refCommitData.getCommit())), true);
            collectGitDiffs();
            setRefCommit(refCommitData.getCommit());
        }
        else {
            getGitWorkMonitor().addInfo(COLLECT_FOR_REGULAR_BUILD_MSG + "collecting HEAD commit only" + NO_REF_COMMIT_MSG, true);
            // With no reference commit, the reference falls back to HEAD; if fillHeadCommit found
            // none, this is whatever HEAD value GitData already held.
            setRefCommit(getData().getHeadCommit());
        }
    }

    protected void executePullRequestBuild() {
        getGitWorkMonitor().addInfo(COLLECT_FOR_PR_BUILD_MSG + String.format("collecting diffs by target branch %s", bsData.getPullRequestParams().getTargetBranch()), true);
        fillHeadCommit();
        collectGitDiffs();
        // In a pull request the reference commit recorded is the HEAD just read, while the diffs
        // were taken against the target branch.
        setRefCommit(getData().getHeadCommit());
    }

    protected void collectGitDiffs() {
        // The discovery data is marked as diffed before the commands run, so the mark stays set
        // even if a command fails.
        gitDiscoveryData.setDiffDone();

        // The three CLI commands run in this order and all read and write the same
        // gitDiscoveryData, using the reference id set by resolveReferenceId.
        getCommandFactory().createGitDiffsCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();
        getCommandFactory().createGitDiffRangesCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();
        getCommandFactory().createGitLogCliCommand(getGitRepo(), gitDiscoveryData, getCfg()).run();

        reportGitDiffResults();
    }

    protected void reportGitDiffResults() {
        // getGitDiscoveryData is the Lombok getter for the field above.
        if (!getGitDiscoveryData().isFilesEmpty()) {
            getGitWorkMonitor().addInfo(String.format("diff files summary: %s",
                                DEBUG_DATA_PRINTER.toStringShort(getGitDiscoveryData().getDebugData())), true);
            // Per-file handling details go to the monitor only when debug info is enabled in the
            // configuration.
            if (getCfg().isDebugInfoEnabled()) {
                getGitWorkMonitor().addDebug(String.format("git-diff handling details:%s",
                                    DEBUG_DATA_PRINTER.toStringFullData(getGitDiscoveryData().getDebugData())));
            }
        }
        else {
            getGitWorkMonitor().addInfo("No diffs detected by git-diff-cli", true);
        }
    }

    protected void collectFullFilesTree() {
        GitTreeFilesCommand getTreeCommand = getCommandFactory().createGitTreeFilesCommand(getGitRepo());
        // The tree listing replaces the discovered files, and HEAD is taken from the same command
        // rather than from fillHeadCommit.
        gitDiscoveryData.setFiles(getTreeCommand.run());
        setHeadCommit(getTreeCommand.getHeadCommitId());
    }

    protected void fillHeadCommit() {
        String headCommit = getCommandFactory().createGitHeadCommitCommand(getGitRepo()).run();
        // A missing HEAD only adds a warning; the stored HEAD commit is left unchanged.
        if (headCommit == null) {
            getGitWorkMonitor().addWarning(COLLECT_FOR_REGULAR_BUILD_MSG + "HEAD commit was not found" + NO_REF_COMMIT_MSG);
        }
        else {
            setHeadCommit(headCommit);
        }
    }

    private void setRefCommit(String refCommit) {
        getData().getBuildDiff().setRefCommit(refCommit);
    }

    private void setHeadCommit(String commit) {
        getData().setHeadCommit(commit);
    }
}
