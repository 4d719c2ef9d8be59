/*
 * Sends component requests over HTTP. Update uses PUT and delete uses DELETE, both on
 * v1/agents/integration-builds/{bsId}/components at the configured server. Both share
 * sendComponentRequest, which maps an OK status to true and turns a non-OK result or an
 * SLHttpException into a console error and false.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ComponentsServiceProxyHandler extends SLServiceProxy implements ComponentsServiceProxy{

    public static final String INTEGRATION_BUILDS = "integration-builds";
    public static final String COMPONENTS = "components";
    private static final String DATA_REJECTED_FMT = "Component data was rejected by server with code:%s, response:%s";

    public ComponentsServiceProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
        // Sets the client built from the token and getProxyInfo(). It is read only after super has
        // received proxyConfig.
        setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
    }

    @Override
    public boolean updateComponents(String bsId, ComponentsRequest request){
        // Each operation passes an anonymous SendMethod, so only the HTTP verb differs between
        // update and delete.
        return sendComponentRequest(bsId, request, new SendMethod() {
            @Override
            public SLHttpResult<Void> run(String url, ComponentsRequest request) {
                return getHttpClient().sendPutRequest(createSLHttpRequest(url, request));
            }
        });
    }

    @Override
    public boolean deleteComponents(String bsId, ComponentsRequest request) {
        return sendComponentRequest(bsId, request, new SendMethod() {
            @Override
            public SLHttpResult<Void> run(String url, ComponentsRequest request) {
                return getHttpClient().sendDeleteRequest(createSLHttpRequest(url, request));
            }
        });
    }

    protected boolean sendComponentRequest(String bsId, ComponentsRequest request, SendMethod sendMethod) {
        try {
            String url = buildUrl(bsId);
            // Exceptions other than SLHttpException propagate to the caller.
            SLHttpResult<Void> slResult = sendMethod.run(url, request);
            if (slResult.isStatusCodeOk()) {
                return true;
            }
            return handleErrorResult(slResult);
        } catch (HttpExceptions.SLHttpException e) {
            // The result attached to the exception supplies the status code and message for the
            // same error path.
            return handleErrorResult(e.getResult());
        }
    }

    protected boolean handleErrorResult(SLHttpResult<?> slResult) {
        // For example, a 400 with message Bad Request logs "Component data was rejected by server
        // with code:400, response:Bad Request".
        logConsoleError(String.format(DATA_REJECTED_FMT, slResult.getStatusCode(), slResult.getStatusMessage()));
        return false;
    }

    /**
     * For bsId abc the path is v1/agents/integration-builds/abc/components, with the bsId as its
     * own path segment.
     */
    private String buildUrl(String bsId) {
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v1", "agents", INTEGRATION_BUILDS, bsId, COMPONENTS)
                .build();
    }

    private SLHttpRequest<Void> createSLHttpRequest(String url, ComponentsRequest request) {
        // Labels the request with getTag() and uses Void.class as the response type.
        return new SLHttpRequest<>(getTag(), url, request, Void.class);
    }
    @Override
    public String getTag() {
        return "CMPS";
    }
    /**
     * Strategy for the HTTP verb, given the built URL and the request.
     */
    interface SendMethod {
         SLHttpResult<Void> run(String url, ComponentsRequest request);
    }
}
