/*
 * Base for git data collectors. run checks that the repository handle has a Git instance, calls
 * the subclass's collectData, and turns every failure into a null result. Any Throwable is
 * recorded on the repository's work monitor with a message built from GIT_COLLECT_ERR and
 * getErrorMsg, so a null return means nothing was collected.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.eclipse.jgit.api.Git;
import io.velradex.dependencies.org.slf4j.Logger;

@EqualsAndHashCode
@ToString
@AllArgsConstructor
public abstract class GitCommand<T> 
{
	private static Logger logger = LogFactory.getLogger(GitCommand.class);
	
	public static final String GIT_COLLECT_ERR = "Failed to collect git ";
	private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";
	
	@Getter
	@Setter
	private GitRepo gitRepo;
	
	public T run()
	{
		try
		{
			if(gitRepo.getGit() != null)
			{
				return collectData();
			}
			logger.warn(GIT_NOT_FOUND);
		}
		catch(Throwable e)
		{
			gitRepo.getGitWorkMonitor().addException(GIT_COLLECT_ERR + getErrorMsg(), this.getClass(), e);
		} 
		
		return null;
	}

	protected Git getGit() {
		return gitRepo.getGit();
	}

	protected GitWorkMonitor getGitWorkMonitor() {
		return gitRepo.getGitWorkMonitor();
	}
	
	protected abstract T collectData(); 
	
	/**
	 * This text is appended after GIT_COLLECT_ERR, and subclasses override it to name what failed,
	 * for example 'Failed to collect git tree files collect'.
	 */
	protected String getErrorMsg()
	{
		return " data";  
	}

}
