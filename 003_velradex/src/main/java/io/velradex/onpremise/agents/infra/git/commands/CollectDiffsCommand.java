/*
 * Builds a GitDataRequest by gathering file diffs and commit positions, leaving the diff-finding
 * steps to subclasses. The constructor maps each commit name in the git log to its position and
 * seeds the diff data with the request's tree files. When the log has commits, collectData calls
 * collectDiffsFromPrevBuild, then collectCommitsDiffs, and copies the diff map and CLI flag into
 * the request. finalizeTreeFiles runs either way, and a size summary goes to the work monitor.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitDataRequest;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitDiffDiscoveryData;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitLogData;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes.GitScopeData;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class CollectDiffsCommand extends GitCommand<GitDataRequest>{

	private static Logger LOG = LogFactory.getLogger(CollectDiffsCommand.class);
	private final static String FILES_COMMIT_INDICES = "files commit indices";
	
	private GitScopeData gitScopeData;
	private GitDataRequest gitData;
	private GitDiffDiscoveryData gitDiffData;
	private GitFileFilter filter;
	// commit name -> position of the commit in the git log
	private Map<String, Integer> commitToIndexMap;
	
	public CollectDiffsCommand(
					GitRepo gitRepo, 
					GitScopeData gitScopeData, 
					GitDataRequest gitData
			) {
		super(gitRepo);
		this.filter = new GitFileFilter();
		this.commitToIndexMap = new HashMap<>();
		this.gitScopeData = gitScopeData;
		this.gitData = gitData;
		// The diff data starts from the request's tree files, so gitData must not be null here.
		this.gitDiffData = new GitDiffDiscoveryData(gitData.getTreeFiles());
		// This must run after gitScopeData is assigned, because getGitLogData reads it.
		initCommmitToIndexMap();
	}

	private void initCommmitToIndexMap() {
		if (getGitLogData().isEmpty()) {
			return;
		}
		// Indices follow the order of getRawCommits: three commits a, b, c map to 0, 1, 2. A
		// repeated name keeps its later index.
		int commitIndex = 0;
		for(RevCommit currentCommit:getGitLogData().getRawCommits()) {
			commitToIndexMap.put(currentCommit.getName(), commitIndex++);
		}
	}

	@Override
	protected GitDataRequest collectData() {
		
		if (getGitLogData().isEmpty()) {
			LOG.info("Skipped collecting diffs - no commits for compare");
		}else {
			LOG.debug("Collecting git diffs and commit indices ...");
			
			collectDiffsFromPrevBuild();
			collectCommitsDiffs();
			
			// The request gets diff results only on this branch; with no commits it keeps whatever
			// it had.
			gitData.applyGitDiffData(gitDiffData.getGitDiffsFileMap(), gitDiffData.isGitCliDone());
		}
		
		// This runs whether or not diffs were collected.
		finalizeTreeFiles();
		
		getGitWorkMonitor().addInfo(String.format("tree-files size:%s, diff-files %s, diffCliDone=%s", 
				gitData.getTreeFiles().size(), 
				(gitData.getBuildDiff().getFiles()!=null) ? "size:"+gitData.getBuildDiff().getFiles().size() : "weren't collected", 
				gitData.getBuildDiff().isDiffDone()),
				true);
		
		return gitData;
	}

	@Override
	protected String getErrorMsg() {
		// run in the base class appends this to GIT_COLLECT_ERR, giving "Failed to collect git
		// files commit indices".
		return FILES_COMMIT_INDICES;
	}
	
	protected GitLogData getGitLogData() {
		return gitScopeData.getGitLogData();
	}
	
	protected abstract void collectDiffsFromPrevBuild();
	
	protected abstract void collectCommitsDiffs();
	
	protected abstract void finalizeTreeFiles();
	
}
