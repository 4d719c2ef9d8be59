/*
 * Runs git log over the commits between a reference commit and HEAD and turns its output, line by
 * line, into commit, contributor and per-file commit-index entries in the shared discovery data.
 * Each line is parsed together with the previously parsed commit data. A header for a new commit
 * appends a commit record and its contributor, and the file-status lines after it are tied to that
 * commit's index, so lines must be handled in output order. reportResults then summarises the
 * result and, with debug info on, dumps the raw output and the ignored files.
 */
package io.velradex.onpremise.agents.infra.git.cli.commands;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.git.cli.parser.CommitLineParseData;
import io.velradex.onpremise.agents.infra.git.cli.parser.GitLogCliOutputParser;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.git.utils.GitUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
public class GitLogCliCommand extends GitDataDiscoveryCliCommand {
	private static Logger LOG = LogFactory.getLogger(GitLogCliCommand.class);
	/**
	 * Starts the debug report of ignored files; the old-to-new file names map and the ignored list
	 * are appended after it.
	 */
	public static final String FILES_IGNORED_MESSAGE = "Some files in commit-log were ignored; following raw data may provide the clue why. ";

	private final GitLogCliOutputParser cliOutputParser;
	// null until the first commit line is parsed; then holds the last parsed commit data
	private CommitLineParseData currentCommitParseData = null;
	// -1 until the first commit is added, then the index of the current commit
	private int currentCommitIndex = -1;

	public GitLogCliCommand(GitRepo gitRepo, GitCommandInternalTypes.GitDiscoveryData gitDiscoveryData, GitWorkConfiguration configuration) {
		super(gitRepo, gitDiscoveryData, configuration);
		cliOutputParser = new GitLogCliOutputParser(gitRepo.getGitWorkMonitor());
	}

	@Override
	protected String getGitCliArgs() {
		// Each %% becomes %, so every commit header reads hash~~~author name~~~author
		// mail~~~author date~~~commit date~~~subject and is followed by its --name-status file
		// lines. ref..HEAD keeps commits reachable from HEAD but not from the reference, and -M50
		// detects renames at 50% similarity.
		return String.format("log %s..HEAD --no-merges -M50 --name-status --pretty=\"%%H~~~%%an~~~%%ae~~~%%ad~~~%%cd~~~%%s\"", getReferenceId());
	}

	@Override
	protected boolean handleOutputLine(String line) {
		CommitLineParseData lineCommitParseData = cliOutputParser.parseLine(line, currentCommitParseData);

		// A line the parser cannot use is reported as not relevant and leaves the current commit
		// state unchanged.
		if (lineCommitParseData == null){
			return false;
		}
		else {
			boolean relevantCliLine = true;
			// On the very first parsed line, this records that line's commit and makes it the
			// current commit data.
			initCurrentCommitParseData(lineCommitParseData);
			if (!lineCommitParseData.isSameCommit(currentCommitParseData)){
				addNewCommit(lineCommitParseData.getCommitParseData());
			}
			if (lineCommitParseData.hasFileDiffs()){
				CommitLineParseData.FileDiffsParseData fileData = lineCommitParseData.getFileParseData();
				// A file line that parses to empty data counts as not relevant and is not stored.
				relevantCliLine = !fileData.isEmpty();
				if (relevantCliLine){
					// A false result means the file entry was not accepted, so its path goes to
					// the ignored list that reportIgnoredFiles prints in debug mode.
					if (!getGitDiscoveryData().addFileCommitIndex(fileData.getFilePath(), currentCommitIndex)){
						getGitDiscoveryData().putIgnoredFile(fileData.getFilePath());
						LOG.trace("Ignored diff at commitIndex:{}, commit:{} - {}, status:{}, oldPath:{}",
								currentCommitIndex,
								GitUtils.shortId(currentCommitParseData.getCommit()),
								fileData.getFilePath(),
								fileData.getFileDiffs().getStatus(),
								fileData.getFileDiffs().getOldPath());
					}
				}
			}

			currentCommitParseData = lineCommitParseData;
			// ready for pulling data from next line
			currentCommitParseData.reset();
			return relevantCliLine;
		}
	}

	/**
	 * Adds commit details and contributor entry; every new commit must be processed by this method.
	 * Line in output:   <commit-id>~~~<author-name>~~~<author-mail>~ ...
	 */
	private void addNewCommit(CommitLineParseData.CommitParseData commitParseData) {
		List<GitFilesTypes.GitCommitData> commitDetails = getGitDiscoveryData().getCommitDetails();
		// The index is the list size before the add, so it matches the commit's list position: the
		// first commit gets 0, the next 1, and so on.
		currentCommitIndex = commitDetails.size();
		GitFilesTypes.GitCommitData commitData = commitParseData.getGitCommitData();
		// The contributor index is resolved before the record is stored, because the record
		// carries it.
		int contributorIndex = addCommitContributors(commitParseData);
		commitData.setIndex(currentCommitIndex);
		commitData.setContributorIndex(contributorIndex);

		commitDetails.add(commitData);

		// debug info
		getCliOutput().add(String.format("[COMMIT_INDEX=%s]", currentCommitIndex));
	}

	private int addCommitContributors(CommitLineParseData.CommitParseData commitParseData) {
		GitFilesTypes.ContributorData contributorData = new GitFilesTypes.ContributorData(commitParseData.getAuthorName(), commitParseData.getAuthorMail());
		List<GitFilesTypes.ContributorData> contributors = getGitDiscoveryData().getContributors();
		// indexOf relies on ContributorData equality, so a repeated author shares one entry;
		// commits by A, B, A get contributor indices 0, 1, 0.
		int index = contributors.indexOf(contributorData);
		if (index == -1){
			index = contributors.size();
			contributorData.setIndex(index);
			contributors.add(contributorData);
		}
		return index;
	}

	private void initCurrentCommitParseData(CommitLineParseData lineCommitParseData) {
		// Runs once, before any commit exists; after it, currentCommitIndex is no longer -1.
		if (currentCommitParseData == null){
			currentCommitParseData = lineCommitParseData;
			addNewCommit(lineCommitParseData.getCommitParseData());
		}
	}

	@Override
	protected void reportResults(){
		// An empty commit list means the range held no non-merge commits, so the reference id is
		// logged instead of counts.
		if (!getGitDiscoveryData().getCommitDetails().isEmpty()) {
			getGitWorkMonitor().addInfo(String.format("collected from git-log - head-commit:%s, commits size:%s, contributors size:%s",
					gitData().getHeadCommit(), gitData().getCommitDetails().size(), gitData().getContributors().size()), true);
		}
		else{ // log-command returned no commits
			getGitWorkMonitor().addInfo(String.format("no new commits were found in git-log for ref-commit %s",
					getReferenceId()), true);
		}

		if (getConfiguration().isDebugInfoEnabled()){
			getGitWorkMonitor().addDebug(String.format("GIT_LOG: cli output (%s lines): %s", getCliOutput().size(), toStringCliOuptput()));
			reportIgnoredFiles(); // reported only if debug is on
		}
	}

	protected void reportIgnoredFiles(){
		if (!getGitDiscoveryData().getDebugData().getIgnoredInLogFiles().isEmpty()){
			StringBuilder builder = new StringBuilder();
			// %n in String.format yields the platform line separator, so each part starts on its
			// own line.
			builder
					.append(FILES_IGNORED_MESSAGE)
					.append(String.format("%noldToNewFileNames:%s", getGitDiscoveryData().getOldToNewFileNames()))
					.append(String.format("%nignored files:%s", getGitDiscoveryData().getDebugData().getIgnoredInLogFiles()));
			getGitWorkMonitor().addDebug(builder.toString());
		}
	}

	private GitServiceApiTypes.GitData gitData() {
		return getGitDiscoveryData().getGitData();
	}

}
