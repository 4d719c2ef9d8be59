/*
 * Lists the files changed between a reference commit and HEAD by running the native git command
 * line. Each output line is sorted into the added, deleted, modified or renamed collections of a
 * shared GitDiffDiscoveryData. execute builds and starts the process, then reads standard output
 * line by line through readLine and classifyDiff. It then checks the exit status and reports
 * counts to the work-message collector. Failures are recorded in that collector and become a false
 * result rather than an exception.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMsgsCollector;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

/**
 * 
 * native git diffs handler
 */
@Data
public class GitDiffsCliCommand {
	private static Logger LOG = LogFactory.getLogger(GitDiffsCliCommand.class);
	private static int CLI_TIMEOUT_SEC = 15;

	private final static String TAB = "\t";
	private final static String ADD = "A";
	private final static String DELETE = "D";
	private final static String MODIFIY = "M";
	private final static String RENAME = "R";

	/**
	 * --name-status prints a status column followed by tab-separated paths, and -M100 makes git
	 * report only exact renames as R lines with the score appended, as in R100, while other
	 * renames show up as a delete plus an add.
	 */
	public static final String CMD_FMT = "git diff %s HEAD --name-status -M100";

	private RevCommit refCommit; 
	private String workingDir;
	
	private GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData; 
	private GitWorkMsgsCollector gitWorkMsgsCollector;

	private GitFileFilter filter = new GitFileFilter();

	/**
	 * Counts of output lines read and of lines that passed the filter, used only in the summary
	 * log.
	 */
	int totalDiffs = 0;
	int handledDiffs = 0;


	public GitDiffsCliCommand(RevCommit refCommit, String workingDir,
							  GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData, GitWorkMsgsCollector gitWorkMsgsCollector) {
		this.refCommit = refCommit;
		this.workingDir = workingDir;
		this.gitDiffData = gitDiffData;
		this.gitWorkMsgsCollector = gitWorkMsgsCollector;
	}

	public boolean execute() {
		// With no reference commit there is nothing to diff against, so no process is started and
		// false is returned.
		if (refCommit == null) {
			return false;
		}
		LOG.info("getting git diff for HEAD ... {}", refCommit.getName());

		String cmd = String.format(CMD_FMT, refCommit.getName());

        LOG.info("running synch cmd:'{}' cwd:{}, timeout:{} sec...", cmd, workingDir, CLI_TIMEOUT_SEC);


		List<String> commandArgs = new ArrayList<>(); 
		
		// On Windows the command line is handed to cmd.exe /C, which runs it as a shell command.
		if (OsDetector.isWindows()) {
			commandArgs.add("cmd.exe");
			commandArgs.add("/C");
		}

        // Splitting on single spaces works here because the template and a commit hash contain no
        // spaced or quoted arguments.
        List<String> args = Arrays.asList(cmd.split(" "));
		commandArgs.addAll(args);

		try {
	        // create ProcessBuilder
	        ProcessBuilder pb = new ProcessBuilder(commandArgs);
	        // Without a working directory, the process runs in the JVM's current directory.
	        if (workingDir != null) {
	        	pb.directory(new File(workingDir));
	        }

	        // start the process!
	        Process process = pb.start();

	        // read output
	        BufferedReader reader = new BufferedReader(
	                new InputStreamReader(process.getInputStream()));

	        // while there's more output    
        	while (readLine(reader)) {
	        	
	        }

	        // A failing git (an unknown reference commit, or no git under cmd.exe) exits non-zero
	        // with the reason on its error output; it ends as a failed run, not as no diffs.
	        String errors = new BufferedReader(new InputStreamReader(process.getErrorStream())).lines().collect(Collectors.joining(" "));
	        // waitFor runs after both output streams have been read to the end, and it blocks
	        // until git exits.
	        int exitCode = process.waitFor();
	        if (exitCode != 0) {
	        	throw new IllegalStateException("git exited with status " + exitCode + ": " + errors);
	        }

	        reportResults();
	        
	        return true;
		} catch (Throwable e) {
			gitWorkMsgsCollector.addException(String.format("failed execute '%s'", cmd), getClass(), e);
			return false;
		}
	}

	/**
	 * Returns false only at end of stream, and a line that throws is logged and skipped with true
	 * so that reading continues.
	 */
	protected boolean readLine(BufferedReader reader) {
		try {
			// read output line
			String line = reader.readLine();
			
			// nothing more -> finished
			if (line == null) {
				return false;
			}

			if (classifyDiff(line)) {
				handledDiffs++;
			}
			totalDiffs++;
		} catch (Throwable e) {
			gitWorkMsgsCollector.addException("failed to read a line from git output, line was skipped", getClass(), e);
		}

		return true;
	}

	/**
	 * classify diff type: add/delete/modify/rename to several maps inside gitDiffData container
	 */
	protected boolean classifyDiff(String outputLine) {
		LOG.trace("Parsing output line '{}'", outputLine);
		// Example: "M\tsrc/A.java" splits into two columns, and "R100\told.java\tnew.java" splits
		// into three, with the old path in the second column.
		String[] colomns = outputLine.split(TAB);
		
		if (colomns.length < 2) {
			gitWorkMsgsCollector.addWarning(String.format("Skipping cli output string '%s' - failed to parse", outputLine));
			return false;
		}

		// columns for renamed diff  ->  rename,  old file, new file
		// file name in column 2 (index 1)
		if (!filter.match(colomns[1])) {
			return false;
		}

		// Each check tests only the first letter of the status, and a status matching none of them
		// still counts as handled although nothing is stored.
		if (colomns[0].startsWith(ADD)) {
			gitDiffData.putAddedFile(colomns[1]);
    	} 
		if (colomns[0].startsWith(DELETE)) {
    		gitDiffData.putDeletedFile(colomns[1]);
		}
		if (colomns[0].startsWith(MODIFIY)) {
			gitDiffData.putModifiedFile(colomns[1], null);
		}
		if (colomns[0].startsWith(RENAME) && colomns.length == 3) {
			// putRenamedFile takes the new path first, then the old one, and any rename score
			// other than 100 is stored as renamed-and-modified with no edit list.
			if (colomns[0].contains("100")) {
				gitDiffData.putRenamedFile(colomns[2], colomns[1]);
			} else {
				gitDiffData.putRenamedAndModifiedFile(colomns[2], colomns[1], null);
			}
		}


		return true;
	}


	private void reportResults() {
		if (handledDiffs > 0) {
			LOG.info("handled {} diffs from total {}", handledDiffs, totalDiffs);
		}

		// The summary goes to the collector flagged true, and the full per-file detail goes to it
		// flagged false.
		if (!gitDiffData.getGitDiffsFileMap().isEmpty()) {
	    	gitWorkMsgsCollector.addInfo(String.format("collected %s diff-files, %s", 
	                gitDiffData.getGitDiffsFileMap().size(), gitDiffData.getDebugData().toStringSummary()), true);
	    	gitWorkMsgsCollector.addInfo(String.format("diff-files details:%s", gitDiffData.getDebugData().toStringFullData()), false);
	    } else {
	    	gitWorkMsgsCollector.addInfo("No diff found", true);
	    }

	}

}
