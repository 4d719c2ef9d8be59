/*
 * Determines the build's git scope by fetching a commit log and asking the git service to find the
 * reference commit among its ids. The log grows over up to GET_COMMIT_ITERATIONS rounds. The
 * search stops when the log is empty, a service request fails, no previous build is reported, or
 * the reference commit is found. On success the log is adjusted and an info message is recorded. A
 * failed request records an error and makes execute return false.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitLogCommand;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper=true)
public class PrepareGitScopeStep extends GitWorkProcStep
{
	private static Logger LOG = LogFactory.getLogger(PrepareGitScopeStep.class);

	private static final String UNRESOLVED_GIT_SCOPE_ERROR_FMT = 
			"Git scope(ref.build and commits) for bsid:%s was not resolved, git data collection is skipped";
	
	/**
	 * With the initial size of 100 doubling each round, the four rounds request 100, 200, 400 and
	 * 800 commits.
	 */
	public static int GET_COMMIT_ITERATIONS = 4;
	private static int INITIAL_COMMIT_LOG_SIZE = 100;
		
	private GitCommandInternalTypes.GitScopeData gitScopeData = new GitCommandInternalTypes.GitScopeData();
	private int iterationLogSize = INITIAL_COMMIT_LOG_SIZE;
	private int defaultLogSize = INITIAL_COMMIT_LOG_SIZE;
	/**
	 * Only a failed service request clears this flag, so an empty log on the first round still
	 * counts as resolved.
	 */
	private boolean scopeResolved = true;

	public PrepareGitScopeStep(GitController controller) {
		super(controller);
	}

	@Override
	public Boolean execute()
	{
		for (int itr = 1; itr <= GET_COMMIT_ITERATIONS; itr++) 
		{
			getCommitLog(iterationLogSize);
			// An empty log ends the search without calling the service, leaving scopeResolved
			// unchanged.
			if (gitScopeData.getGitLogData().isEmpty()) {
				break;
			}

			tryResolveRefCommit();
			if (!shouldProceed()) {
				break;
			}
			// Doubling happens only when another round follows, so a found reference commit is
			// logged with the size that found it.
			iterationLogSize *= 2;
		}

		if (scopeResolved) {
			finalizeResolvedData();
		}
		else {
			String errMsg = String.format(UNRESOLVED_GIT_SCOPE_ERROR_FMT, getCfg().getBuildSessionId());
			getGitWorkMsgsCollector().addError(errMsg);
		}
		return scopeResolved;
	}

	private void tryResolveRefCommit() {
		SLHttpResult<GitServiceApiTypes.GetRefCommitResponse> result = getGitServiceProxy().resolveRefCommit(
				new GitServiceApiTypes.GetRefCommitRequest(getCfg().getBuildSessionId(), gitScopeData.getGitLogData().getCommitIds()));

		// On failure, refCommitData keeps the value from the previous round, if any.
		if (result.isStatusCodeOk()) {
			gitScopeData.setRefCommitData(result.getResponseObject().getData());
		}
		else {
			scopeResolved = false;
		}
	}

	private boolean shouldProceed() {
		// Another round is useful only while the service answers, a previous build exists and the
		// reference commit is not yet inside the fetched window.
		return scopeResolved && gitScopeData.isPreviousBuildFound() && !gitScopeData.isRefCommitFound();	
	}

	private void finalizeResolvedData() 
	{
		if (gitScopeData.isRefCommitFound()) {
			gitScopeData.getGitLogData().applyRefCommit(gitScopeData.getRefCommit());
			
			if (gitScopeData.isLogEmpty()) {
				LOG.info("refCommit is the HEAD commit, no commits were done since the previous build");
			} else {
				LOG.info("referenceCommit '{}' was found in commit log for iterationLogSize={}, commitObject={}",
					gitScopeData.getRefCommit(),
					iterationLogSize, 
					gitScopeData.getGitLogData().getRefCommitObject());
			}
		} else {
			// Without a reference commit, the log is cut using the default size of 100, not the
			// enlarged iterationLogSize.
			gitScopeData.getGitLogData().removeUnrelevantCommits(defaultLogSize);
		}
		
		String msg = String.format("resolved gitScope: refCommitData=%s, headCommit: %s, commitLog size=%s", 
				JsonObjectMapper.toJson(gitScopeData.getRefCommitData()), 
				gitScopeData.getHeadCommit(), 
				gitScopeData.getGitLogData().size());

		getGitWorkMsgsCollector().addInfo(msg, true);
	}

	/**
	 * Each call replaces the stored log rather than appending to it, and subclasses may override
	 * how it is fetched.
	 */
	protected void getCommitLog(int size) {
		gitScopeData.setGitLogData(new GitLogCommand(getGitRepo(), size).run());
	}
}
