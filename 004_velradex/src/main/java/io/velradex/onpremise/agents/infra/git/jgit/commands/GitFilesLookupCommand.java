/*
 * Collects the path of every HEAD-tree file that passes the base class filter into one
 * GitFilesLookup, then logs how many were gathered. The inherited tree walk calls consume once per
 * accepted file, and getConsumedData hands back the lookup that holds them.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitFilesLookupCommand extends GitTreeCommand<GitFilesLookup>
{
	private static Logger logger = LogFactory.getLogger(GitFilesLookupCommand.class);
	
	private GitFilesLookup filesLookup = new GitFilesLookup();

	public GitFilesLookupCommand(GitRepo gitRepo)
	{
		super(gitRepo);
	}

	@Override
	public void consume(TreeWalk filesTraverser)
	{
		// The path is relative to the repository root with '/' separators, as TreeWalk gives it.
		// The lookup is created once and never reset, so running the same instance again adds to
		// the earlier results.
		filesLookup.addGitFile(filesTraverser.getPathString());
	}

	@Override
	public GitFilesLookup getConsumedData()
	{
		return filesLookup;
	}
	
	@Override
	protected GitFilesLookup collectData()
	{
		super.collectData();
		logger.info("collected {} file names from 'git'", filesLookup.getSize());
		logger.debug("File names :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, filesLookup.getTreeFilesMap()));
		
		return filesLookup;
	}

}
