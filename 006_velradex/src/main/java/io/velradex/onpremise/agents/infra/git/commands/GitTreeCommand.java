/*
 * Walks the file tree of a commit and hands each path accepted by the filter to the subclass's
 * consume hook, then returns what the subclass gathered through getConsumedData. The commit is the
 * one passed in, or else the newest one from a one-entry git log. If neither gives a commit, a
 * warning is recorded and the consumed data is returned without any walk.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.SneakyThrows;

import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper=true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer<T>
{
	private static Logger LOG = LogFactory.getLogger(GitTreeCommand.class);

	public static final String TREE_FILES_COLLECT = "tree files collect";

	private RevCommit headCommit;

	private GitFileFilter filter = new GitFileFilter();

	public GitTreeCommand(GitRepo gitRepo, RevCommit headCommit) {
		super(gitRepo);
		this.headCommit = headCommit;
	}

	@Override 
	@SneakyThrows
	protected T collectData() 
	{
		try (TreeWalk treeWalk = new TreeWalk(getGit().getRepository())) 
		{
			RevTree tree = getLastCommitTree();
			// No commit could be determined, so the subclass's data is returned as it stands, for
			// example an empty map on a first run.
			if (tree == null) {
				return getConsumedData();
			}

			treeWalk.addTree(tree);
			// Recursive mode descends into subtrees, so next() reports file paths rather than
			// stopping at top-level directories.
			treeWalk.setRecursive(true);
			treeWalk.setPostOrderTraversal(false);
	
			while (treeWalk.next()) 
			{
				if (filter.match(treeWalk.getPathString())) {
					consume(treeWalk);
				}
			}
			
			return getConsumedData();
		} 
	}

	@Override
	protected String getErrorMsg()
	{
		return TREE_FILES_COLLECT;
	}


	private RevTree getLastCommitTree() 
	{
		// The lookup runs only when no commit was given; its result is stored in the field, so
		// later calls reuse it.
		if (headCommit == null) {
			LogCommand logCmd = getGit().log().setMaxCount(1);
			// setMaxCount(1) yields at most one commit; any failure is swallowed, leaving the
			// field null for the warning path below.
			try {
				@SuppressWarnings("unused") Iterable<RevCommit> gitLog = logCmd.call();
				for (@SuppressWarnings("unused") RevCommit revCommit : gitLog) {
					headCommit = revCommit;
				}
			}
			catch(Exception e)  {
				// headCommit has no value
			} 
		}
		
		if (headCommit != null) {
			LOG.info("Collecting files tree of HEAD commit {}", headCommit.getName());
			return headCommit.getTree();
		}
		
		getGitWorkMsgsCollector().addWarning("HEAD commit is undefined, cannot collect files tree");
		return null;
	}

}
