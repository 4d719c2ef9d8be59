/*
 * Runs git diff between the merge base of a reference commit and HEAD, and records each changed
 * file's path and diff status in the shared discovery data. Each --name-status line is parsed on
 * its own, with no commit context. The raw output is dumped only when debug info is enabled.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.FileDiffsParser;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
public class GitDiffsCliCommand extends GitDataDiscoveryCliCommand {
	private static Logger LOG = LogFactory.getLogger(GitDiffsCliCommand.class);

	private FileDiffsParser fileDiffsParser;


	public GitDiffsCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
		super(gitRepo, gitDiscoveryData, configuration);
		fileDiffsParser = new FileDiffsParser(getGitWorkMonitor());
	}

	@Override
	protected String getGitCliArgs() {
		// Three dots compare HEAD with the merge base of the reference and HEAD, not with the
		// reference itself; --name-status gives one status-and-path line per file.
		return String.format("diff %s...HEAD --no-merges -M50 --name-status", getReferenceId());
	}


	@Override
	protected boolean handleOutputLine(String outputLine){
		LOG.trace("Parsing output line '{}'", outputLine);
		CommitLineParseData.FileDiffsParseData fileDiffsData = fileDiffsParser.parse(outputLine);
		// A null or empty parse result marks the line as not relevant and stores nothing.
		if (fileDiffsData != null && !fileDiffsData.isEmpty()){
			getGitDiscoveryData().putFile(fileDiffsData.getFilePath(), fileDiffsData.getFileDiffs());
		}
		else{
			return false;
		}
		return true;
	}

	@Override
	protected void reportResults(){
		if (getConfiguration().isDebugInfoEnabled()) {
			getGitWorkMonitor().addDebug(String.format("GIT-DIFF-1: cli output (%s lines): %s", getCliOutput().size(), toStringCliOuptput()));
		}
	}

}
