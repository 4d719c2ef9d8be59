/*
 * Template for git data collection: discover runs the subclass's execute when a Git handle is
 * present and reports any Throwable as a warning named by getErrorMsg, for example "Failed to
 * collect git commit log". It then always returns getResult, so callers receive partial or empty
 * state rather than an exception.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jgit.api.Git;
import io.velradex.dependencies.org.slf4j.Logger;

public abstract class GitDiscoveryProcedure<T> {

    private static Logger LOG = LogFactory.getLogger(GitDiscoveryProcedure.class);

    public static final String GIT_COLLECT_ERR = "Failed to collect git ";
    private static final String GIT_NOT_FOUND = "Cannot collect git data - git was not found";

    @Getter
    @Setter
    private Git git;

    public GitDiscoveryProcedure(Git git) {
        this.git = git;
    }

    public T discover() {

        try {
            if (git == null) {
                LOG.warn(GIT_NOT_FOUND);
            } else {
                // The value returned by execute is ignored, so results must be readable through
                // getResult.
                execute();
            }
        } catch (Throwable e) {
            //just swallow
            AgentLifeCycle.notifyExceptionWarning(getClass(), GIT_COLLECT_ERR + getErrorMsg(), e);
        }

        return getResult();
    }

    protected abstract T execute() throws Exception;

    protected abstract T getResult();

    protected abstract String getErrorMsg();
}
