/*
 * Records each path the inherited tree walk accepts as an added file in one FileDiffsMap, which
 * both collectData and getConsumedData return.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes.FileDiffsMap;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

import org.eclipse.jgit.treewalk.TreeWalk;

public class GitTreeFilesCommand extends GitTreeCommand<FileDiffsMap>
{
	private FileDiffsMap files = new FileDiffsMap();
	
	
	public GitTreeFilesCommand(GitRepo gitRepo) 
	{
		super(gitRepo);
	}

	
	@Override
	public void consume(TreeWalk filesTraverser)
	{
		String fileAdded = filesTraverser.getPathString();
		// The map is never cleared, so reusing the command adds to the earlier entries.
		files.putAddedFile(fileAdded);
	}
	
	@Override
	public FileDiffsMap getConsumedData() 
	{
		return files;
	}

	@Override
	protected FileDiffsMap collectData() 
	{
		super.collectData();
		return files;
	}
}
