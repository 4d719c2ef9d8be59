package io.velradex.onpremise.agents.commons.configuration;

/**
 * A configuration that the remote configuration service can change: what identifies the agent to
 * the service, and a copy for each listener.
 */
public interface SLRemoteConfiguration {

    String getAgentType();

    String getAppName();

    String getBranchName();

    String getBuildName();

    String getTestStage();

    String getLabId();

    /**
     * Returns Object, so callers cast the copy to the configuration type they expect.
     */
    Object cloneIt();
}
