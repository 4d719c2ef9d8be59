/*
 * Talks to the server's build session endpoints through the inherited HTTP client. Each create
 * method wraps its input in BuildSessionCreateData and calls sendCreateRequest. That method
 * deletes any old id file, posts to v2/agents/buildsession or its pull-request sub-path, and
 * writes the returned id to the file when the result is OK. The id methods return the response
 * body. The data methods build BuildSessionData either by a follow-up GET to
 * v2/agents/buildsession/{id} or, for a 201 on a regular build, by setting the id on the caller's
 * data. Exceptions are logged and turned into null rather than rethrown.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class BuildSessionServiceProxyHandler extends SLServiceProxy implements BuildSessionServiceProxy {


    private static final String BUILDSESSION = "buildsession";
    private static final String PULL_REQUEST = "pull-request";

    private static final String BS_DATA_REJECTED_FMT = "Build-session data was rejected by server with code:%s, response:%s";
    private static final String FAILED_SEND_DATA = "Failed to send build session data to server";
    private static final String FAILED_GET_DATA = "Failed to get build session data from server";

    public BuildSessionServiceProxyHandler(SLAgentConfiguration cfg) {
        super(cfg);
    }

    public BuildSessionServiceProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
    }

    @Override
    public String createBuildSessionId(BuildSessionData buildSessionData, String bsidFilePath) {
        // Returns null when the request threw or the status was not OK; otherwise returns the
        // response body as the id.
        SLHttpResult<String> slResult = sendCreateRequest(new BuildSessionCreateData(buildSessionData), bsidFilePath, false);
        return extractBuildSessionId(slResult);
    }

    @Override
    public BuildSessionData createBuildSession(BuildSessionData createData, String bsidFilePath) {
        SLHttpResult<String> slResult = sendCreateRequest(new BuildSessionCreateData(createData), bsidFilePath, false);
        // Unlike the pull-request variant, this path branches on 200 versus 201 to decide whether
        // to fetch the data or reuse the input.
        return getCreatedSessionData(createData, slResult);
    }

    @Override
    public String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData buildSessionCreateData, String bsidFilePath) {
        SLHttpResult<String> slResult = sendCreateRequest(new BuildSessionCreateData(buildSessionCreateData), bsidFilePath, true);
        return extractBuildSessionId(slResult);
    }

    @Override
    public BuildSessionData createPullRequestBuildSession(PullRequestBuildSessionCreateData buildSessionCreateData, String bsidFilePath) {
        BuildSessionCreateData createData = new BuildSessionCreateData(buildSessionCreateData);
        SLHttpResult<String> slResult = sendCreateRequest(createData, bsidFilePath, true);
        // When the create succeeds, the session is always fetched again by the returned id, so a
        // successful pull-request create costs two requests.
        return requestCreatedSessionData(createData, slResult);
    }

    @Override
    public BuildSessionData getBuildSessionData(String buildSessionId) {
        try {
            // The path segments are v2, agents, buildsession and the given id, in that order.
            String resolvedUrl = buildUrl("v2", "agents", BUILDSESSION, buildSessionId).toString();
            SLHttpResult<BuildSessionData> result = doGet(resolvedUrl);
            return result.getResponseObject();
        } catch (Exception e) {
            logError(FAILED_GET_DATA, e);
            return null;
        }
    }

    /**
     * Shared by all four create methods. It returns the raw result even for non-OK statuses, and
     * returns null only when an exception is thrown, including one from a null result.
     */
    protected SLHttpResult<String> sendCreateRequest(BuildSessionCreateData createData, String bsidFilePath, boolean forPullRequest) {
        BuildSessionIdFile buildSessionIdFile = new BuildSessionIdFile(bsidFilePath);
        // The old file is removed before the request, so a failed request leaves no stale id at
        // that path.
        buildSessionIdFile.tryDeletePrevious();

        String url;
        if (forPullRequest) {
            url = buildUrl("v2", "agents", BUILDSESSION, PULL_REQUEST);
        } else {
            url = buildUrl("v2", "agents", BUILDSESSION);
        }

        try {
            SLHttpResult<String> slResult = doPost(url, createData);
            if (slResult.isStatusCodeOk()) {
                String buildSessionId = extractBuildSessionId(slResult);
                // An OK response with a null body writes no file.
                if (buildSessionId != null) {
                    buildSessionIdFile.tryCreate(buildSessionId);
                }
            } else if (slResult.getStatusCode() < 500) {
                logConsoleError(String.format(BS_DATA_REJECTED_FMT, slResult.getStatusCode(), slResult.getStatusMessage()));
            }
            return slResult;
        } catch (Exception e) {
            logError(FAILED_SEND_DATA,e);
            return null;
        }
    }


    private BuildSessionData requestCreatedSessionData(BuildSessionData createData, SLHttpResult<String> slResult) {
        // A failed or non-OK create yields null without a second request.
        if (slResult == null ||  !slResult.isStatusCodeOk()){
            return null;
        }

        return getBuildSessionData(slResult.getResponseObject());
    }

    private BuildSessionData getCreatedSessionData(BuildSessionData createData, SLHttpResult<String> slResult) {
        if (slResult == null ||  !slResult.isStatusCodeOk()){
            return null;
        }

        BuildSessionData resultData = null;

        // A 200 means the body is an id whose full data is fetched from the server with a GET.
        if(slResult.getStatusCode() == 200){
            resultData = getBuildSessionData(slResult.getResponseObject());
        }

        // A 201 means the caller's data is reused with the new id set on it. The caller's object
        // is mutated and returned, not a copy. Any other OK status leaves the result null.
        if(slResult.getStatusCode() == 201){
            resultData =  createData;
            resultData.setBuildSessionId(slResult.getResponseObject());
        }

        return resultData;
    }


    /**
     * Joins the configured server host with the given path segments, in order.
     */
    private String buildUrl(String... pathParams) {
        return new UrlBuilder().withHost(getServer())
                .withPath(pathParams)
                .build();
    }


    private SLHttpResult<String> doPost(String url, BuildSessionCreateData bsCreateData) {
        // Sends the request through the client's retry loop. The anonymous RequestRetry supplies
        // the actual POST call and changes which codes count as recoverable.
        SLHttpResult<String> slResult = getHttpClient().sendRequestRetry(new SLHttpRequest<>(getTag(), url, bsCreateData, String.class), new SLHttpClient.RequestRetry<String>() {
            @Override
            public SLHttpResult<String> execute(SLHttpRequest<String> slRequest) {
                return getHttpClient().sendPostRequest(slRequest);
            }

            @Override
            public boolean isRecoverableError(int httpCode) {
                // Codes 400 and 412 are final, so a rejected payload is not resent; every other
                // code falls back to the inherited rule.
                if (400 == httpCode ||
                    412 == httpCode) {
                    return false;
                }
                return super.isRecoverableError(httpCode);
            }
        });
        return slResult;
    }

    private SLHttpResult<BuildSessionData> doGet(String resolvedUrl) {
        // No retry override is given here, unlike the POST in doPost.
        return getHttpClient().sendGetRetry(new SLHttpRequest<>(getTag(), resolvedUrl, BuildSessionData.class));
    }

    /**
     * Returns the response body as the id only when the result exists and its status is OK.
     */
    private String extractBuildSessionId(SLHttpResult<String> slResult) {
        if (slResult == null || !slResult.isStatusCodeOk()){
            return null;
        }

        return slResult.getResponseObject();
    }

    @Override
    public String getTag() {
        // This tag is attached to every request this proxy builds.
        return "BSS";
    }
}
