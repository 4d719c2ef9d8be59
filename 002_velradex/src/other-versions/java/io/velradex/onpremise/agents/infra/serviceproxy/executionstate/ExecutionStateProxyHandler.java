/*
 * Installs its own SLApacheHttpClient, tagged TST, at construction. Each start or end call
 * resolves the lab id through LabIdResolver, builds a URL under v3/testExecution and sends a
 * single request. Starting POSTs a StartExecutionRequest body. Ending sends a DELETE with labId
 * and, for colored runs, executionId as query parameters. Outcomes collapse to booleans, and URL
 * or HTTP failures are logged and become false.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.commons.Http404NotFoundException;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.UrlBuilder;

import java.net.MalformedURLException;

/**
 * Proxy handler that communicates with the backend endpoint {@code /testExecution}.
 * Responsible for starting, ending and querying test executions.
 */
public class ExecutionStateProxyHandler extends SLServiceProxy implements ExecutionStateProxy {
    private static Logger LOG = LogFactory.getLogger(ExecutionStateProxyHandler.class);

    private static final String EXECUTION_STATUS_PENDING_DELETE = "pendingDelete";
    private static final String EXECUTION_STATUS_CREATED = "created";
    private static final String[] URL_PATHS = new String[]{"v3", "testExecution"};

    /**
     * Replaces the inherited HTTP client with one built from the token, the base class's proxy
     * info and this proxy's tag, so every request below goes through it.
     */
    public ExecutionStateProxyHandler(String token, String server, String proxyConfig) {
        super(token, server, proxyConfig);
        SLApacheHttpClient httpClient = new SLApacheHttpClient(token, getProxyInfo(), getTag());
        this.setHttpClient(httpClient);
    }

    /**
     * The request receives the resolved lab id rather than optionalLabId, so it always carries
     * some lab id and falls back as LabIdResolver decides.
     */
    @Override
    public boolean startAnonymousExecution(String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        try {
            String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
            final String url = buildStartExecutionUrl();
            StartExecutionRequest startExecutionRequest = new StartExecutionRequest(buildSessionData, labId, testStage);
            return sendStartExecutionRequest(url, startExecutionRequest);
        } catch (MalformedURLException e) {
            showUrlError(e, "start anonymous execution");
            return false;
        }
    }

    /**
     * Same as the anonymous start, except the request also names executionId.
     */
    @Override
    public boolean startColoredExecution(String executionId, String testStage, BuildSessionData buildSessionData, String optionalLabId) {
        try {
            String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
            final String url = buildStartExecutionUrl();
            StartExecutionRequest startExecutionRequest = new StartExecutionRequest(executionId, buildSessionData, labId, testStage);
            return sendStartExecutionRequest(url, startExecutionRequest);
        } catch (MalformedURLException e) {
            showUrlError(e, "start colored execution '" + executionId + "'");
            return false;
        }
    }

    /**
     * Without an executionId the DELETE URL carries only the labId query parameter, so it targets
     * the lab's execution as a whole.
     */
    @Override
    public boolean endAnonymousExecution(BuildSessionData buildSessionData, String optionalLabId) {
        try {
            String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
            final String url = buildEndExecutionUrl(buildSessionData, labId, null);
            return sendEndExecutionRequest(url);
        } catch (MalformedURLException e) {
            showUrlError(e, "start anonymous execution");
            return false;
        }
    }

    /**
     * Adds executionId as a second query parameter so the DELETE targets that one execution under
     * the lab id.
     */
    @Override
    public boolean endColoredExecution(String executionId, BuildSessionData buildSessionData, String optionalLabId) {
        try {
            String labId = LabIdResolver.resolve(buildSessionData, optionalLabId);
            final String url = buildEndExecutionUrl(buildSessionData, labId, executionId);
            return sendEndExecutionRequest(url);
        } catch (MalformedURLException e) {
            showUrlError(e, "start anonymous execution");
            return false;
        }
    }

    /**
     * Returns false only when an exception is raised: a malformed URL, a 404 from the client, or
     * anything else, including a null response object whose getStatus call fails. Any status that
     * does come back yields true. pendingDelete and created return true directly, and every other
     * value, null included, returns true after a warning; status finished, for example, logs a
     * warning and returns true.
     */
    @Override
    public boolean hasActiveExecution(String labId) {
        try {
            String url = buildGetExecutionUrl(labId);
            SLHttpResult<GetExecutionResponse> response = getHttpClient().sendGetRequest(url, GetExecutionResponse.class);
            String status = response.getResponseObject().getStatus();
            if (EXECUTION_STATUS_PENDING_DELETE.equals(status)) {
                return true;
            }
            if (status != null && status.equals(EXECUTION_STATUS_CREATED)) {
                return true;
            }
            LOG.warn("Server returned unexpected status '{}'", status);
            return true;
        } catch (MalformedURLException e) {
            showUrlError(e, "start anonymous execution");
        } catch (Http404NotFoundException ex) {
            LOG.info("From '[{}]' - execution was not found for labId='{}'", getTag(), labId);
        } catch (Exception e) {
            LOG.error("From '[{}]' - failed to get active execution.", getTag(), e);
        }

        return false;
    }

    /**
     * Only 201 counts as success. A 409 means another execution with the same parameters is
     * running and is logged as a warning, while other codes and exceptions are logged as errors,
     * and all of these return false.
     */
    protected boolean sendStartExecutionRequest(String url, StartExecutionRequest request) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendPostRequest(url, request, String.class);
            int statusCode = httpResponse.getStatusCode();
            if (statusCode == 201) {
                LOG.info("Execution created successfully");
                return true;
            } else if (statusCode == 409) {
                LOG.warn("Another execution is currently running with the same parameters. Please end it before starting a new one.");
            } else {
                LOG.error("Failed to start new execution. Request returned with status code: " + statusCode);
            }
        } catch (Exception e) {
            LOG.error("Failed to start new execution.", e);
        }
        return false;
    }

    /**
     * Only 202 counts as success. A 404 means no active execution matched and is a warning, while
     * other codes and exceptions are errors, and all of these return false.
     */
    protected boolean sendEndExecutionRequest(String url) {
        try {
            SLHttpResult<String> httpResponse = getHttpClient().sendDeleteRequest(url, String.class);
            int statusCode = httpResponse.getStatusCode();
            if (statusCode == 202) {
                LOG.info("The execution end request was accepted successfully");
                return true;
            } else if (statusCode == 404) {
                LOG.warn("No active execution has been found for the specified arguments.");
            } else {
                LOG.error("Failed to end execution. Request returned with status code: " + statusCode);
            }
        } catch (Exception e) {
            LOG.error("Failed to end execution.", e);
        }
        return false;
    }

    @Override
    public String getTag() {
        return "TST";
    }

    /**
     * Each call starts a fresh builder with the server host and the v3 and testExecution segments,
     * so callers can add query parameters without affecting each other.
     */
    protected UrlBuilder execRootUrlBuilder() throws MalformedURLException {
        final UrlBuilder urlBuilder = new UrlBuilder();
        return urlBuilder.withHost(getServer()).withPath(URL_PATHS);
    }

    protected UrlBuilder buildExecLabIdUrl(String labId) throws MalformedURLException {
        return execRootUrlBuilder().withQueryParam("labId", labId);
    }

    protected String buildStartExecutionUrl() throws MalformedURLException {
        return execRootUrlBuilder().toString();
    }

    /**
     * For example, lab id lab-1 alone gives the root URL with labId lab-1 as a query parameter,
     * and adding execution id e-9 appends executionId e-9 as well.
     */
    protected String buildEndExecutionUrl(BuildSessionData buildSessionData, String labId, String executionId) throws MalformedURLException {
        UrlBuilder urlBuilder = buildExecLabIdUrl(labId);
        if (executionId == null) {
            return urlBuilder.toString();
        }
        return urlBuilder.withQueryParam("executionId", executionId).toString();
    }

    protected String buildGetExecutionUrl(String labId) throws MalformedURLException {
        return buildExecLabIdUrl(labId).toString();
    }

    /**
     * Sends one formatted message, with the exception, both to the console and to LOG.
     */
    protected void showUrlError(MalformedURLException e, String title) {
        String errorMsg = String.format("%s - failed to create url. Error:", title);
        showErrorOnCosole(errorMsg, e);
        LOG.error(errorMsg, e);
    }
}
