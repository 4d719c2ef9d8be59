/*
 * Template for one git collection step. run calls the subclass's collectData only when the repo
 * has a Git handle, and otherwise logs a warning. Any Throwable is reported to the repo's work
 * monitor, so callers get null instead of an exception on both failure paths.
 */
package io.velradex.onpremise.agents.infra.git.commands;

import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.beans.ConstructorProperties;

import lombok.Data;

import org.eclipse.jgit.api.Git;
import org.slf4j.Logger;

@Data
public abstract class GitCommand<T> {

	private static Logger LOG = LogFactory.getLogger(GitCommand.class);
	
    public static final String GIT_COLLECT_ERR = "Failed to collect git ";
    private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";
    
    private GitRepo gitRepo;
 
    @ConstructorProperties({"gitRepo"})
	public GitCommand(GitRepo gitRepo) {
		super();
		this.gitRepo = gitRepo;
	}

	public T run() {
        try {
            if (gitRepo.getGit() != null) {
            	return collectData();
            } else {
                LOG.warn	(GIT_NOT_FOUND);
            }
        }catch(Throwable e) {
        	gitRepo.getGitWorkMonitor().addException(GIT_COLLECT_ERR + getErrorMsg(), getClass(), e);
        }
        
        return null;
    }

    protected Git getGit() {
		return gitRepo.getGit();
	}

	protected GitWorkMonitor getGitWorkMonitor() {
		return gitRepo.getGitWorkMonitor();
	}

    protected String getErrorMsg() {
        // Default suffix for the error message; subclasses override it to name what they collect.
        return " data";
    }
    
    protected abstract T collectData();
    
}
