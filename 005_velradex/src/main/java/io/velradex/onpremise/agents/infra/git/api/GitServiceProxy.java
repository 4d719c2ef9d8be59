/*
 * Declares three git service calls: fetch a reference commit, upload GitData under a token, and
 * ask whether data was submitted for a commit.
 */
package io.velradex.onpremise.agents.infra.git.api;

import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

public interface GitServiceProxy {
    SLHttpResult<GitServiceApiTypes.GetRefCommitResponse> getRefCommit(String token);

    boolean sendGitData(String token, GitServiceApiTypes.GitData gitData);

    boolean getGitDataSubmitted(String refCommit);
}
