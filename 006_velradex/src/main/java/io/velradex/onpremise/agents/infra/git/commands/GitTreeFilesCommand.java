/*
 * Collects a map from each filtered file path in the commit tree to the hex object id of that
 * file.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.TreeFileData;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.TreeFilesMap;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitTreeFilesCommand extends GitTreeCommand<TreeFilesMap> 
{
	private static Logger LOG = LogFactory.getLogger(GitTreeFilesCommand.class);

	/**
	 * The map is a field that is never reset, so running the command twice adds to the same map.
	 */
	private GitFilesTypes.TreeFilesMap treeFiles = new TreeFilesMap();

	public GitTreeFilesCommand(GitRepo gitRepo, RevCommit headCommit) {
		super(gitRepo,  headCommit);
	}

	protected GitTreeFilesCommand(GitRepo gitRepo) {
		// A null head commit makes the base class fall back to the newest commit in the log.
		this(gitRepo, (RevCommit)null);
	}
	
	@Override
	public void consume(TreeWalk treeWalk)  
	{	
		// Index 0 is the single tree the walk was given, so this is the file's id in that commit.
		treeFiles.put(treeWalk.getPathString(), new TreeFileData(treeWalk.getObjectId(0).name()));
	}

	@Override
	public TreeFilesMap getConsumedData() 
	{
		return treeFiles;
	}
	
	@Override
	protected TreeFilesMap collectData()
	{
		// The base result is ignored because it is the same map that this class returns below.
		super.collectData();
		LOG.debug("Collected git tree-files :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, treeFiles));
		return treeFiles;
	}
	
}
