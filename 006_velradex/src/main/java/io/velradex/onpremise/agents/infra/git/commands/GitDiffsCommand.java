/*
 * Assigns commit indices to tree files by walking the scoped commit log with JGit and classifying
 * each commit's file changes. Before the walk it collects the overall reference-to-HEAD diff
 * through the git command line. Both steps write into one GitDiffDiscoveryData, built around the
 * tree-file map passed in, which collectData returns. Each non-merge commit is diffed against its
 * single parent, or against an empty tree when it has none, and its position in the log is the
 * index recorded for each filtered change. A failure inside one commit's diff is logged and the
 * walk continues.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.patch.FileHeader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.io.DisabledOutputStream;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitDiffsCommand  extends GitCommand<GitCommandInternalTypes.GitDiffDiscoveryData>
{
	private static Logger LOG = LogFactory.getLogger(GitDiffsCommand.class);

	public static final String FILES_COMMIT_INDICES = "files commit indices";

	/** 
	 * acceptable renamed file score (from 0-100) 
	 */
	private static int RENAMED_FILE_SCORE =  25;

	/**
	 * Shared empty result returned for null commits and merge commits.
	 */
	private static final List<DiffEntry> EMPTY_LIST = new ArrayList<>();

	// input data
	private GitCommandInternalTypes.GitLogData gitLogData;

	// results container
	@Getter
	private GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData;

	private GitFileFilter filter = new GitFileFilter();

    /**
     * Counts filter-matched diff entries across all commits of the walk, reported in the final log
     * line.
     */
    private int diffsTotalCtr = 0;
	
	
	public GitDiffsCommand(GitRepo gitRepo, GitCommandInternalTypes.GitLogData gitLogData, GitFilesTypes.TreeFilesMap treeFileMap) {
		super(gitRepo);
		this.gitLogData = gitLogData;

		gitDiffData = new GitCommandInternalTypes.GitDiffDiscoveryData(treeFileMap);
	}

	@Override
    protected GitCommandInternalTypes.GitDiffDiscoveryData collectData() throws Exception {
    	// With no commits there is nothing to compare, so the discovery data is returned holding
    	// only the map it was built with.
    	if (gitLogData.isEmpty()) {
    		LOG.info("Skipped collecting diffs - no commits for compare");
    		return gitDiffData;
    	}

    	LOG.debug("Collecting git diffs for commit indices ...");

    	// The reference-to-HEAD diff is collected before the per-commit walk, and both fill the
    	// same gitDiffData.
    	collectFileDiffs();

    	collectTreeFilesCommits();

    	return gitDiffData;
    }


    protected void collectTreeFilesCommits() {
		// walk the commit log and update tree-files with commit indices
		int commitIndex = 0;
		int progressStep = resolveProgressStep(gitLogData.getRawCommits().size());

		for (RevCommit currentCommit: gitLogData.getRawCommits()) {
			collectCommitDiffs(currentCommit, commitIndex);

			// Logs progress every progressStep commits: a 345-commit log gets a step of 100, so
			// lines appear at indices 100, 200 and 300.
			if ((progressStep != 0) && (commitIndex > 0) && (commitIndex % progressStep == 0) ) {
				LOG.debug("{} from {} commits were handled ... ", commitIndex, gitLogData.getRawCommits().size());
			}

			// Advanced for every commit, including skipped merge commits, so each index equals the
			// commit's position in getRawCommits, starting at 0.
			commitIndex++;
		}

		LOG.info("collected/updated {} tree-files with commit indicies; analyzed commit log size={}, total {} diffs (full print in DEBUG)", 
				gitDiffData.getTreeFilesMap().size(), gitLogData.getRawCommits().size(), diffsTotalCtr);

		LOG.debug("collected files with commit indicies:{}", gitDiffData.getTreeFilesMap());
	}


	/**
	 * Compares the log's reference commit with HEAD inside the repository workspace, writing into
	 * the same gitDiffData.
	 */
	protected void collectFileDiffs() {
		(new GitDiffsCliCommand(gitLogData.getRefCommitObject(), getGitRepo().getWorkspacePath(),
			                    gitDiffData, getGitWorkMsgsCollector())).execute();
	}

	/*
	 * collect diffs for commit, targeting to tree-files commit indices identification
	 */
	protected List<DiffEntry> collectCommitDiffs(RevCommit currentCommit, int currentCommitIndex) {
		if (currentCommit == null) 
			return EMPTY_LIST;
		
		RevCommit parentCommit = null;
		RevCommit[] parents = currentCommit.getParents();

		// A merge commit has several parents and is not diffed, so no changes are attributed to
		// it.
		if (parents.length > 1) {
			// merge commit: skipped
			return EMPTY_LIST;
		}

		// check is it 1st commit w/o parent or commit with parent commit
		if (parents.length == 1) {
			parentCommit = parents[0];
		}
	

		return collectCommitDiffs(parentCommit, currentCommit, currentCommitIndex);
	}


	private List<DiffEntry> collectCommitDiffs(RevCommit parentCommit, RevCommit currentCommit, int currentCommitIndex) {
		// for 1st commit w/o parent 
		if ((parentCommit == null) || 
			(parentCommit.getTree() == null)) 
		{
			// A commit with no parent has every one of its files reported as ADD at that commit's
			// index.
			return collectInitialTreeDiffs(currentCommit, currentCommitIndex);
		}

		return collectTreesDiffs(parentCommit, currentCommit, currentCommitIndex);
	}

	@Override
	protected String getErrorMsg() {
		return FILES_COMMIT_INDICES;
	}

	/**
	 * classify git diff type: add/delete/modify/rename and updates corresponding collection inside gitDiffData container 
	 */
	@SneakyThrows
	protected int classifyDiffs(DiffFormatter diffFormatter, String commit, int commitIndex, List<DiffEntry> diffs) {
		int handledDiffsCtr = 0;

		for(DiffEntry entry : diffs) {
			// Entries that fail the filter are neither counted nor classified.
			if (!isMatchFilter(entry))	continue;

            diffsTotalCtr++;
			handledDiffsCtr++;

			LOG.debug("Handling diff-entry: changeType={}, oldPath={}, newPath={}, old hash={}, new hash={}", 
					entry.getChangeType(), entry.getOldPath(), entry.getNewPath(), entry.getOldId().name(), entry.getNewId().name());

			switch(entry.getChangeType()) {
				case ADD: 
				// A copied file is recorded the same way as a new file.
				case COPY:
					// add new files		
					gitDiffData.putAddedFileIndex(entry, commitIndex);
					break;
					
				case DELETE:
					gitDiffData.putDeletedFileIndex(entry, commitIndex);
					break;

				case MODIFY:
					// Only modifications carry an edit list, which is built here from the entry's
					// file header.
					FileHeader fileHeader = diffFormatter.toFileHeader(entry);
					gitDiffData.putModifiedFileIndex(entry, commitIndex, fileHeader.toEditList());
					break;

				case RENAME:
					gitDiffData.putRenamedFileIndex(entry, commitIndex);
					
					break;
			}
		}

		return handledDiffsCtr;
	}


	/*
	 * match file filter for both new and old paths
	 */
	private boolean isMatchFilter(DiffEntry entry) {
		// Both paths must pass, so a rename is dropped if either its old name or its new name is
		// filtered out.
		return filter.match(entry.getNewPath()) && filter.match(entry.getOldPath());
	}


	/**
	 * collect and classify diffs for initial git commit, targeting to identify indices for tree-files inside commit log,
	 * after collection contained inside gitDiffData
	 */
	private List<DiffEntry> collectInitialTreeDiffs(RevCommit currentCommit, int currentCommitIndex) {
		List<DiffEntry> diffEntries = null;
		
		try (DiffFormatter diffFormatter = createDiffFormatter()) {
			// Scanning against a null tree reports the whole commit tree as added.
			diffEntries = diffFormatter.scan(null, currentCommit.getTree());

			int handledDiffs = classifyDiffs(diffFormatter, currentCommit.getName(), currentCommitIndex, diffEntries);

			if (handledDiffs > 0) {
				LOG.info("handled {} diffs for initial commit {}", handledDiffs, shortId(currentCommit));
			}
		} catch (Throwable e) {
			// Throwable is caught so that a failing commit is only logged, and the scanned entries
			// are still returned if the scan itself succeeded.
			LOG.error("failed to handle diffs for initial commit {}", shortId(currentCommit), e);
		}

		return diffEntries;
	}


	/**
	 * collect and classify diffs between two trees, by scanning commits, targeting to identify indices for tree-files inside commit log,
	 * after collection contained inside gitDiffData
	 */
	private List<DiffEntry> collectTreesDiffs(RevCommit parentCommit, RevCommit currentCommit, int currentCommitIndex) {
		List<DiffEntry> diffEntries = null;
		
		try (DiffFormatter diffFormatter = createDiffFormatter()) {
			diffEntries = diffFormatter.scan(parentCommit.getTree(), currentCommit.getTree());
			
			// Re-running rename detection on the raw scan pairs delete and add entries at
			// RENAMED_FILE_SCORE and replaces each such pair with a RENAME entry.
			diffEntries = improveRenamedFilesDetection(diffEntries);

			int handledDiffs = classifyDiffs(diffFormatter, currentCommit.getName(), currentCommitIndex, diffEntries);

			if (handledDiffs > 0) {
				LOG.debug("handled {} diffs between commits {} .. {}, commitIndex={}", handledDiffs, shortId(parentCommit), shortId(currentCommit), currentCommitIndex);
			}
		} catch (Throwable e) {
			LOG.error("failed to handle diffs between commits {} .. {}", shortId(parentCommit), shortId(currentCommit), e);
		}

		return diffEntries;
	}


	/*
	 * detect renamed files using the configured rename score
	 */
	@SneakyThrows
	private List<DiffEntry> improveRenamedFilesDetection(List<DiffEntry> diffEntries) {
		RenameDetector renameDetector = new RenameDetector(getGit().getRepository());
		renameDetector.addAll(diffEntries);
		renameDetector.setRenameScore(RENAMED_FILE_SCORE);
		return renameDetector.compute();
	}

	private DiffFormatter createDiffFormatter() {
		// Formatted text is discarded, so the formatter serves only to scan trees and build file
		// headers.
		DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE);
		// The repository is needed to read blobs when toFileHeader computes edit lists.
		diffFormatter.setRepository( (getGit().getRepository()) );
		diffFormatter.setReader( getGit().getRepository().newObjectReader(), createRenameConfig());

		return diffFormatter;
	}


	private Config createRenameConfig() {
		Config config = new  Config();
		// Sets diff.renames in the reader's config so that the scan itself also detects renames.
		config.setBoolean( ConfigConstants.CONFIG_DIFF_SECTION, null, ConfigConstants.CONFIG_KEY_RENAMES, true );
		return config;
	}

	/**
	 * Returns the power of ten one digit shorter than the size: 345 has three digits and gives
	 * 100, while 7 and 0 both give 1.
	 */
	private static int resolveProgressStep(int totalSize) {
		int step = 0;

		String totalSizeAsString = Integer.toString(totalSize);
		step =  Integer.parseInt("1" + new String(new char[totalSizeAsString.length() - 1]).replace("\0", "0"));
		return step;
	}

}
