package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

/**
 * Contract that returns build session ids for regular and pull-request builds, and looks up a
 * session's data by id.
 */
public interface BuildSessionServiceProxy {
	
	public String createBuildSessionId(BuildSessionData buildSessionData);
	public String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData prBuildSessionCreateData);
	public BuildSessionData getBuildSessionData(String buildSessionId);

}
