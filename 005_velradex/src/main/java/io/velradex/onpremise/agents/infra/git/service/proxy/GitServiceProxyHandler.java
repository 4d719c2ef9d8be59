/*
 * Sends the git work's requests to the server's per-build-session git routes. Each public method
 * builds its url with buildUrl, sends it through the inherited http client's retrying get or post,
 * and turns any Exception into a git work monitor entry plus a null or false result instead of a
 * throw. getGitDataSubmitted takes its build session from the configuration, while the other two
 * take it as an argument.
 */
package io.velradex.onpremise.agents.infra.git.service.proxy;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetGitDataSubmittedResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GetRefCommitResponse;
import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes.GitData;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitController;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

/**
 * The server's git routes of a build session:
 * GET {server}/v2/agents/buildsession/{bsid}/git/ref-commit (GetRefCommitResponse),
 * POST {server}/v2/agents/buildsession/{bsid}/git (GitData),
 * GET {server}/v2/agents/buildsession/{bsid}/git/submitted?refCommit=... (GetGitDataSubmittedResponse).
 * Failures go to the controller's git work monitor.
 */
public class GitServiceProxyHandler extends SLServiceProxy implements GitServiceProxy {
    private static final String GIT = "git";
    private static final String REF_COMMIT = "ref-commit";
    private static final String SUBMITTED = "submitted";

    private final GitWorkConfiguration cfg;
    private final GitController controller;

    public GitServiceProxyHandler(GitWorkConfiguration cfg, GitController controller) {
        super(cfg);
        this.cfg = cfg;
        this.controller = controller;
    }

    /**
     * @param buildSessionId the build session whose ref-commit (the head commit of the previous
     *                       build) is asked for
     */
    @Override
    public SLHttpResult<GetRefCommitResponse> getRefCommit(String buildSessionId) {
        try {
            // The result is returned whatever its status code; only an exception gives null, so
            // callers must handle both a null and a non-ok result.
            return getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), buildUrl(buildSessionId, REF_COMMIT).build(), GetRefCommitResponse.class));
        } catch (Exception e) {
            controller.getGitWorkMonitor().addException("Failed to get the ref-commit from the server", getClass(), e);
            return null;
        }
    }

    @Override
    public boolean sendGitData(String buildSessionId, GitData gitData) {
        try {
            // The response body is read only as a String, which the error message below prints
            // through the result.
            SLHttpResult<String> result = getHttpClient().sendPostRetry(new SLHttpRequest<>(getTag(), buildUrl(buildSessionId).build(), gitData, String.class));
            // A rejected post is recorded as an error but does not throw; the same status check
            // then decides the return value.
            if (!result.isStatusCodeOk()) {
                controller.getGitWorkMonitor().addError(String.format("Git data was rejected by the server: %s", result));
            }
            return result.isStatusCodeOk();
        } catch (Exception e) {
            controller.getGitWorkMonitor().addException("Failed to send git data to the server", getClass(), e);
            return false;
        }
    }

    @Override
    public boolean getGitDataSubmitted(String refCommit) {
        try {
            // The build session comes from cfg, not from a parameter, and refCommit is added as a
            // query parameter, for example .../bs1/git/submitted?refCommit=abc123.
            String url = buildUrl(cfg.getBuildSessionId(), SUBMITTED).withQueryParam("refCommit", refCommit).build();
            SLHttpResult<GetGitDataSubmittedResponse> result = getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), url, GetGitDataSubmittedResponse.class));
            // Each null check guards one step of the chain, so an ok status with no body or no
            // data counts as not submitted rather than failing.
            return result.isStatusCodeOk() && result.getResponseObject() != null && result.getResponseObject().getData() != null
                    && result.getResponseObject().getData().isSubmitted();
        } catch (Exception e) {
            controller.getGitWorkMonitor().addException("Failed to get the git data state from the server", getClass(), e);
            return false;
        }
    }

    private UrlBuilder buildUrl(String buildSessionId, String... gitPath) {
        // Five fixed segments plus the extras: buildUrl("bs1", "ref-commit") gives
        // v2/agents/buildsession/bs1/git/ref-commit, and with no extras the path ends at git,
        // which sendGitData posts to.
        String[] path = new String[5 + gitPath.length];
        path[0] = "v2";
        path[1] = "agents";
        path[2] = "buildsession";
        path[3] = buildSessionId;
        path[4] = GIT;
        System.arraycopy(gitPath, 0, path, 5, gitPath.length);
        return new UrlBuilder().withHost(getServer()).withPath(path);
    }

    @Override
    public String getTag() {
        // Passed as the tag of every request this proxy sends.
        return "GIT";
    }
}
