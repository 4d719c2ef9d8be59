/*
 * Declares the build session operations against the server. Sessions can be regular or
 * pull-request sessions, and each kind can be created either for its id alone or for its full
 * data, with a file path for saving the id. Existing session data can also be fetched by id.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;

public interface BuildSessionServiceProxy {

    String createBuildSessionId(BuildSessionData buildSessionData, String bsidFilePath);

    BuildSessionData createBuildSession(BuildSessionData createData, String bsidFilePath);

    String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData buildSessionCreateData, String bsidFilePath);

    BuildSessionData createPullRequestBuildSession(PullRequestBuildSessionCreateData buildSessionCreateData, String bsidFilePath);

    BuildSessionData getBuildSessionData(String buildSessionId);
}
