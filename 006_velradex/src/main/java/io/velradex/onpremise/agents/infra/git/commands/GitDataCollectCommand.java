/*
 * Gathers the git data for one report: commit details and contributors from the scoped log, the
 * full tree-file listing at HEAD when it is wanted, and the file diffs with commit indices when a
 * previous build exists. collectData runs these steps in a fixed order because the diff step
 * receives whatever tree-file map the tree step put into the shared gitData container. It builds
 * its own map only when none was collected. The one gitData instance is filled in place and
 * returned.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitDataCollectCommand  extends GitCommand<GitServiceApiTypes.GitDataRequest>
{

	private static Logger LOG = LogFactory.getLogger(GitDataCollectCommand.class);

	public static final String GIT_DATA_COLLECT = "git data collect";

	/**
	 * Scope prepared before this command runs: head commit, raw log commits, whether a previous
	 * build was found and whether full data is requested.
	 */
	private GitCommandInternalTypes.GitScopeData gitScopeData;

	// results container
	private GitServiceApiTypes.GitDataRequest gitData = new GitServiceApiTypes.GitDataRequest();

	public GitDataCollectCommand(GitRepo gitRepo, GitCommandInternalTypes.GitScopeData refCommitLogData) {
		super(gitRepo);
		this.gitScopeData = refCommitLogData;
	}

	@Override
	protected GitServiceApiTypes.GitDataRequest collectData() throws Exception {
		collectCommitDetails();		

		// The full tree is gathered on a first build, where there is nothing to diff against, or
		// when the reference commit asks for full data.
		if ((!gitScopeData.isPreviousBuildFound()) ||
			 (gitScopeData.getRefCommitData().isSendFullData())) 
		{
			collectFilesTree();
			getGitWorkMsgsCollector().addInfo(String.format("collected %s git tree-files (fullData)", gitData.getTreeFiles().size()), true);
		} 
		else {
			getGitWorkMsgsCollector().addInfo("Skipped collecting of full git tree-files (sendFullData=false)", true);
		}

		if (gitScopeData.isPreviousBuildFound()) {
			collectGitDiffs();
		}

		return gitData;
	}


	protected void collectCommitDetails() {
		gitData.setHeadCommit(gitScopeData.getHeadCommit());

		// The head commit is set before this check, so an empty log still reports it.
		if (gitScopeData.isLogEmpty()) {
			LOG.info("Commit log is empty");
			return;
		}

		for (RevCommit revCommit: gitScopeData.getGitLogData().getRawCommits()) {
			addCommit(revCommit);
		}

		LOG.info("collected: commits size={}, contributors size={} (full print in DEBUG)", gitData.getCommitDetails().size(), gitData.getContributors().size());
		LOG.debug("collected from git log:\ncommitLogData:{}\ncontributors:{}", LogLevelToStringFormatter.toString(Level.DEBUG, gitData.getCommitDetails()), LogLevelToStringFormatter.toString(Level.DEBUG, gitData.getContributors()));
	}


	protected void collectGitDiffs() {
		GitDiffsTypes.BuildDiff buildDiff = new GitDiffsTypes.BuildDiff();
		gitData.setBuildDiff(buildDiff);

		// Passes the tree-file map collected above, or null when that step was skipped, so that
		// the diff command marks commit indices on those same files.
		GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData = (new GitDiffsCommand(getGitRepo(), gitScopeData.getGitLogData(), gitData.getTreeFiles())).run();

		gitData.setGitDiffFiles(gitDiffData.getGitDiffsFileMap()); 
		
		// With no full tree collected, the tree files found by the diff command become the
		// reported tree.
		if (gitData.getTreeFiles() == null) {
			gitData.setTreeFiles(gitDiffData.getTreeFilesMap());
		}
	}


	protected void addCommit(RevCommit revCommit) {
		PersonIdent authorIdent = revCommit.getAuthorIdent();
		PersonIdent committerIdent = revCommit.getCommitterIdent();

		gitData.addCommitData(new GitFilesTypes.GitCommitData(revCommit.getName(),
												authorIdent.getWhen().getTime(),
												committerIdent.getWhen().getTime(),
												revCommit.getFullMessage(),
												getContributorIndex(revCommit)));
	}

	/**
	 * The author, not the committer, identifies the contributor, and the int that addContributor
	 * returns is stored in the commit record as its link to that contributor.
	 */
	protected int getContributorIndex(RevCommit revCommit) {
		PersonIdent authorIdent = revCommit.getAuthorIdent();
		return gitData.addContributor(new GitFilesTypes.ContributorData(authorIdent.getName(), authorIdent.getEmailAddress()));
	}

	protected void collectFilesTree() {
		gitData.setTreeFiles((new GitTreeFilesCommand(getGitRepo(), gitScopeData.getGitLogData().getHeadCommit())).run());
	}


	@Override
	protected String getErrorMsg() {
		return GIT_DATA_COLLECT;
	}

}
