/*
 * Walks every file of the HEAD commit tree and passes each path accepted by a GitFileFilter to the
 * subclass's consume method, then returns what the subclass gathered through getConsumedData. The
 * head commit may be set beforehand. Otherwise the first log entry is looked up and cached in the
 * field, so later runs reuse it. When no commit is found, a warning goes to the work monitor and
 * the subclass's still-empty data is returned instead of failing.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitCommand;
import io.velradex.onpremise.agents.infra.git.utils.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;

import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

@ToString @EqualsAndHashCode(callSuper = true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer<T>
{
	private static Logger logger = LogFactory.getLogger(GitTreeCommand.class);
	private static final String TREE_FILES_COLLECT = "tree files collect";
	@Getter @Setter private RevCommit headCommit;
	@Getter @Setter private GitFileFilter filter = new GitFileFilter();
	
	
	public GitTreeCommand(GitRepo gitRepo) {
		super(gitRepo);
	}

	/**
	 * SneakyThrows lets checked IO errors from TreeWalk escape without being declared. The
	 * inherited run method catches them and reports them under this class's error message.
	 */
	@Override
	@SneakyThrows
	protected T collectData() 
	{
		try (TreeWalk treeWalk = new TreeWalk(getGit().getRepository())) 
		{
			RevTree tree = getHeadCommitTree();
			if (tree == null)
			{
				return getConsumedData();
			}
			treeWalk.addTree(tree);
			// Recursive mode steps into subdirectories and yields only file entries, so the filter
			// sees full paths such as 'app/src/main/Foo.java'.
			treeWalk.setRecursive(true);
			treeWalk.setPostOrderTraversal(false);

			while (treeWalk.next()) 
			{
				if (filter.match(treeWalk.getPathString())) 
				{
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

	public String getHeadCommitId()
	{
		if(this.headCommit != null)
			return this.headCommit.getName();
		return null;
	}
	
	private RevTree getHeadCommitTree()
	{
		if(this.headCommit == null)
		{
			LogCommand logCmd = getGit().log().setMaxCount(1);
	
	        try {
				Iterable<RevCommit> gitLog = logCmd.call();
				
				for(RevCommit revCommit: gitLog)
				{
					this.headCommit = revCommit;
					break;
				}
			} catch (Exception e) {
				// HEAD commit is not present case.                   
			}
        }
		
		if(this.headCommit != null)
		{
			logger.info("Collecting files tree of HEAD commit {}",  this.headCommit.getName());
			return this.headCommit.getTree();
		}
		
		getGitWorkMonitor().addWarning("HEAD commit is undefined, cannot collect files tree");
		return null;
	}

}
