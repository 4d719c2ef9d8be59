/*
 * Talks to the server's test-execution endpoints over HTTP. Each start or end call first passes
 * the build session data and optional lab ID to LabIdResolver to get a lab ID. Routes then builds
 * a v3 URL, and a POST or DELETE is sent whose status code is mapped to a boolean. Lookups build a
 * v4 URL with the lab ID as a path segment, send a GET and turn the reply into execution data or
 * null. Every request carries the tag from getTag, and the public methods log failures rather than
 * throw them.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.ExecutionData;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {

    /**
     * Path segments shared by the start and end routes; lookups use a v4 path instead.
     */
    private static final String[] URL_PATHS_V3 = {"v3", "testExecution"};

    private static Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);

    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
        // Every send method reaches this client through getHttpClient, so it must be set before
        // any call; it is built from the token and the proxy info the base class exposes.
        setHttpClient(SLHttpClientFactory.getSLApacheHttpClient(token, getProxyInfo()));
    }

    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // Anonymous and colored starts post to the same URL and differ only in whether the request
        // body carries an execution ID.
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(buildSessionData, labId, testStage));
    }

    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendStartExecutionRequest(Routes.buildStartExecutionUrl(getServer()),
                new StartExecutionRequest(executionId, buildSessionData, labId, testStage));
    }

    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        // A null execution ID makes Routes leave out the executionId query parameter, so the
        // delete is scoped by lab ID alone.
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, null));
    }

    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId) {
        String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
        return sendEndExecutionRequest(Routes.buildEndExecutionUrl(getServer(), labId, executionId));
    }

    @Override
    public ExecutionData getActiveExecution(
            String labId)  {
        // Any exception from building the URL, sending the request or reading the reply is logged
        // and turned into null. A null result therefore means either that no execution exists or
        // that the lookup failed.
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId);
            return sendGetExecutionRequest(url, labId);
        } catch (Exception e) {
            LOG.error("Failed to get active execution for labId:'{}'", labId, e);
            return null;
        }
    }

    @Override
    public ExecutionData getExecution(String labId,
                                      String executionId) {
        try {
            String url = Routes.buildGetExecutionUrl(getServer(), labId, executionId);
            return sendGetExecutionRequest(url, labId);
        } catch (Exception e) {
            LOG.error("Failed to get execution for executionId:{}, labId:{}'", executionId, labId, e);
            return null;
        }
    }

    /**
     * Exceptions are not caught here; the public lookup methods wrap this call and handle them.
     */
    protected ExecutionData sendGetExecutionRequest(String url, String labId) {
        SLHttpResult<GetExecutionResponse> response = getHttpClient().sendGetRequest(
                new SLHttpRequest<>(getTag(), url, GetExecutionResponse.class, true)
        );
        GetExecutionResponse getExecutionResponse = response.getResponseObject();
        ExecutionData executionData = getExecutionResponse.getExecutionData();

        // An execution object without an ID is treated as not found, so callers see either null or
        // data that has an execution ID.
        if (executionData != null && executionData.getExecutionId() == null) {
            executionData = null;
        }

        if (executionData != null) {
            LOG.info("Found execution {} for labId:'{}'", executionData, labId);
        } else {
            LOG.info("Execution was not found for labId '{}'", labId);
        }
        return executionData;
    }

    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request) {

        try {
            SLHttpResult<String> slHttpResult = getHttpClient().sendPostRequest(
                    new SLHttpRequest<>(getTag(), url, request, String.class));

            // Only 201 counts as success. A 409, any other code and any exception all yield false,
            // differing only in the log level used.
            int statusCode = slHttpResult.getStatusCode();
            if(statusCode == 201) {
                LOG.info("Execution created successfully");
                return true;
            } else if (statusCode == 409) {
                LOG.warn("Another execution is currently running with the same parameters. Please end it before starting a new one.");
                return false;
            } else {
                LOG.error("Failed to start new execution. Request returned with status code: " + statusCode);
                return false;
            }

        } catch (Exception e) {
            LOG.error("Failed to start new execution.", e);
            return false;
        }

    }

    protected boolean sendEndExecutionRequest(String url) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRequest(
                    new SLHttpRequest<>(getTag(), url ,String.class));

            int statusCode = httpResponse.getStatusCode();
            // Only 202 counts as success. A 404 means nothing active matched the lab and execution
            // ID, and it returns false like every other code or exception.
            if (statusCode == 202) {
                LOG.info("The execution end request was accepted successfully");
                return true;
            } else if (statusCode == 404) {
                LOG.warn("No active execution has been found for the specified arguments.");
                return false;
            } else {
                LOG.error("Failed to end execution. Request returned with status code: " + statusCode);
                return false;
            }

        } catch (Exception e) {
            LOG.error("Failed to end execution.", e);
            return false;
        }
    }

    @Override
    public String getTag() {
        return "TST";
    }


    /**
     * Start and end use v3/testExecution, and the end route adds labId and an optional executionId
     * as query parameters. Lookups use v4/testExecution followed by the lab ID, with an optional
     * executionId query parameter.
     */
    static class Routes {

        static String buildStartExecutionUrl(String server) {
            return createRootUrlBuilder_v3(server).build();
        }

        static String buildEndExecutionUrl(String server, String labId, String executionId) {

            UrlBuilder urlBuilder = buildUrlWithLabIdParam(server, labId);

            if (executionId == null) {
                return urlBuilder.build();
            } else {
                // For example, labId L1 and executionId E1 give the v3 path with the query
                // parameters labId=L1 and executionId=E1.
                return urlBuilder.withQueryParam("executionId", executionId).build();
            }
        }

        static String buildGetExecutionUrl(String server, String labId) {
            return createRootUrlBuilder_v4(server, labId).build();
        }

        static String buildGetExecutionUrl(String server, String labId, String executionId) {
            UrlBuilder urlBuilder = createRootUrlBuilder_v4(server, labId);
            return urlBuilder.withQueryParam("executionId", executionId).build();
        }

        private static UrlBuilder createRootUrlBuilder_v3(String server) {
            return new UrlBuilder().withHost(server).withPath(URL_PATHS_V3);
        }

        private static UrlBuilder createRootUrlBuilder_v4(String server, String labId) {
            // The lab ID is a path segment here, not a query parameter as on the v3 end route.
            return new UrlBuilder().withHost(server).withPath("v4", "testExecution", labId);
       }

        private static UrlBuilder buildUrlWithLabIdParam(String server, String labId) {
            return createRootUrlBuilder_v3(server).withQueryParam("labId", labId);
        }
    }

}
