/*
 * Sends build-session create and fetch requests to the server through the HTTP client inherited
 * from SLServiceProxy. Both create entry points wrap their input in a BuildSessionCreateData and
 * share createBuildSession. That method chooses the v2/agents/buildsession path, adds a
 * pull-request segment for pull-request sessions, and POSTs through the client's sendRetryRequest.
 * getBuildSessionData GETs the same path with the session id appended. createBuildSession and
 * getBuildSessionData catch their failures and return null instead of throwing.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;

import java.net.MalformedURLException;

public class BuildSessionServiceProxyHandler extends SLServiceProxy implements BuildSessionServiceProxy {
	private static Logger LOG = LogFactory.getLogger(BuildSessionServiceProxyHandler.class);
	
	/**
	 * These are the path segments that buildUrl joins in order, so the create URL is the server
	 * host followed by v2, agents and buildsession, and pull-request sessions add pull-request as
	 * a fourth segment.
	 */
	private static final String V2 = "v2";
	private static final String AGENTS = "agents";
	private static final String BUILDSESSION = "buildsession";
	private static final String PULL_REQUEST = "pull-request";
	
	public BuildSessionServiceProxyHandler(String token, String server, String proxyConfig) {
		super(token, server, proxyConfig);
	}
	
	@Override
	public String createBuildSessionId(BuildSessionData buildSessionData) {
		BuildSessionCreateData createData = new BuildSessionCreateData(buildSessionData);
        return createBuildSession(createData, null);
	}
	
	@Override
	public String createPullRequestBuildSessionId(PullRequestBuildSessionCreateData buildSessionCreateData) {
	    BuildSessionCreateData createData = new BuildSessionCreateData(buildSessionCreateData);
	    return createBuildSession(createData, PULL_REQUEST);
	}
	
    /**
     * Returns the response body as the new session id. It returns null when the URL can't be
     * built, when the status is not OK, or when the POST throws. A null additionalEndPoint selects
     * the plain create path, and any other value becomes the last path segment. A non-OK status
     * returns null silently, while the two exception paths are shown on the console and logged.
     */
    protected String createBuildSession(BuildSessionCreateData createData, String additionalEndPoint) {
        String resolvedUrl;
        try {
            if (additionalEndPoint != null) {
                resolvedUrl = buildUrl(V2, AGENTS, BUILDSESSION, additionalEndPoint).toString();
            } else {
                resolvedUrl = buildUrl(V2, AGENTS, BUILDSESSION).toString();
            }

        } catch (MalformedURLException e) {
            String errorMsg = "Unable to create url to send build session data. Error:";
            showErrorOnCosole(errorMsg, e);
            LOG.error(errorMsg, e);
            return null;
        }
        
        try {
            SLHttpResult<String> slResult = doPost(resolvedUrl, createData);
            if ( ! slResult.isStatusCodeOk() ) {
                return null;
            }
            return slResult.getResponseObject();
        } catch (Exception e) {
            String errorMsg = "Failed to send build session data to server. Error:";
            showErrorOnCosole(errorMsg, e);
            LOG.error(errorMsg, e);
        }
        return null;
    }
    
	/**
	 * Appends buildSessionId as the fourth path segment, so id bs-1 gives
	 * v2/agents/buildsession/bs-1. Any exception, including a malformed URL, is shown on the
	 * console but not written to LOG, and the method then returns null.
	 */
	@Override
	public BuildSessionData getBuildSessionData(String buildSessionId) {
        BuildSessionData buildSessionData = null;
        try {
            String resolvedUrl = buildUrl(V2, AGENTS, BUILDSESSION, buildSessionId).toString();
            SLHttpResult<BuildSessionData> result = doGet(resolvedUrl);
            return result.getResponseObject();
        } catch(Exception e) {
            showErrorOnCosole("Failed to get build session data from server. Error:", e);
        }
	    
        return buildSessionData;
	}
	
    /**
     * Gives a fresh UrlBuilder the server host and the path segments in order, and returns its
     * string form.
     */
    private String buildUrl(String... pathParams) throws MalformedURLException {
        UrlBuilder urlBuilder = new UrlBuilder();
        return urlBuilder
                .withHost(getServer())
                .withPath(pathParams)
                .toString();
    }
	
    /**
     * Wraps the POST in a RetriableRequest and passes it to sendRetryRequest together with the
     * data, the URL and the String response class. The callback posts whatever URL and data it is
     * called with, not the captured parameters.
     */
    private SLHttpResult<String> doPost(final String resolvedUrl, BuildSessionCreateData buildSessionCreateData) {
        return this.getHttpClient().sendRetryRequest(new SLHttpClient.RetriableRequest<String>() {
            @Override
            public SLHttpResult<String> execute(String requestUrl, Object requestData, Class<String> responseClass) {
                return BuildSessionServiceProxyHandler.this.getHttpClient().sendPostRequest(requestUrl, requestData, String.class);
            }
        }, buildSessionCreateData, resolvedUrl, String.class);
    }
    
    /**
     * Follows the same pattern as doPost for a GET: no request data is supplied, and the callback
     * asks for a BuildSessionData response.
     */
    private SLHttpResult<BuildSessionData> doGet(String resolvedUrl) {
        return this.getHttpClient().sendRetryRequest(new SLHttpClient.RetriableRequest<BuildSessionData>() {
            @Override
            public SLHttpResult<BuildSessionData> execute(String requestUrl, Object requestData, Class<BuildSessionData> responseClass) {
                return BuildSessionServiceProxyHandler.this.getHttpClient().sendGetRequest(requestUrl, BuildSessionData.class);
            }}, null, resolvedUrl, BuildSessionData.class);
    }
    
    @Override
    public String getTag() {
        return "BSS";
    }
}
