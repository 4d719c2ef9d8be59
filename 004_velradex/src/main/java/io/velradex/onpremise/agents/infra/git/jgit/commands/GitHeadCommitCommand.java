/*
 * Reads the id of the newest commit reachable from HEAD, returning its hex name or null when the
 * repository has no commit or the log call fails. collectData is reached through the inherited run
 * method, which calls it only when a Git handle exists.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitHeadCommitCommand extends GitCommand<String> {

	private static Logger LOG = LogFactory.getLogger(GitHeadCommitCommand.class);

	public GitHeadCommitCommand(GitRepo gitRepo) {
		super(gitRepo);
	}

	@Override
	protected String collectData() {
		LOG.debug("retrieving head commit ...");
		String result = null;

		RevCommit headCommit = getHeadLogEntry();
		if (headCommit != null) {
			LOG.info("found head commit {}", headCommit.getName());
			result = headCommit.getName();
		}
		return result;
	}

	private RevCommit getHeadLogEntry() {
		RevCommit headCommit = null;

		try {
			// A max count of one makes the log yield at most the HEAD commit, so the loop keeps
			// just the first entry.
			LogCommand logCmd = getGit().log().setMaxCount(1);
			Iterable<RevCommit> gitLog = logCmd.call();
			for (RevCommit revCommit : gitLog) {
				headCommit = revCommit;
				break;
			}
		} catch (Exception e) {
			return null;
		}

		return headCommit;
	}
}
