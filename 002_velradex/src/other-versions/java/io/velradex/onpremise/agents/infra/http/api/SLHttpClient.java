/*
 * Base class for HTTP clients. Subclasses supply connection setup and the POST, GET, DELETE and
 * download calls. This class holds the shared settings (token, proxy, compression, timeouts,
 * service tag) and common logic. sendRetryRequest calls initConnection once, then runs a
 * caller-supplied RetriableRequest, sleeping between attempts and throwing after the configured
 * number of failures. handleResponse turns a result into a parsed object or an exception, and the
 * log helpers prefix each message with serviceTag.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.client.HttpClientLogFormatter;
import io.velradex.onpremise.agents.infra.http.commons.Http404NotFoundException;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.ThreadUtils;
import lombok.AllArgsConstructor;
import lombok.Data;

public abstract class SLHttpClient {
    private static Logger LOG = LogFactory.getLogger(SLHttpClient.class);

    private String token;
    private ProxyInfo proxyInfo;
    private boolean compressRequests;
    private int readTimeout = 10 * 1000;
    private int connectTimeout = 120 * 1000;
    private String serviceTag;

    /**
     * Fallbacks used when sl.httpMaxAttempts or sl.httpAttemptInterval is missing or not an
     * integer. The interval is in milliseconds, as it is passed to sleepMillis.
     */
    private final int MAX_ATTEMPTS = 5;
    private final int ATTEMPT_INTERVAL = 5000;

    protected static final String ANONYMOUS_TAG = "ANONYMOUS";

    /**
     * Without an explicit tag, log lines show ANONYMOUS_TAG as the service.
     */
    public SLHttpClient(String token, ProxyInfo proxyInfo) {
        this(token, proxyInfo, ANONYMOUS_TAG);
    }

    public SLHttpClient(String token, ProxyInfo proxyInfo, String serviceTag) {
        this.token = token;
        this.proxyInfo = proxyInfo;
        this.serviceTag = serviceTag;
    }

    /**
     * Only exceptions trigger a retry; any returned result ends the loop, whatever its status.
     * With the defaults, attempt 1 runs immediately and attempts 2 to 5 each wait 5000 ms first.
     * The fifth failure throws a RuntimeException wrapping the last error. With
     * sl.httpMaxAttempts=0 one attempt is still made, because the limit is checked only after a
     * failure.
     */
    public <T> SLHttpResult<T> sendRetryRequest(RetriableRequest<T> request, Object requestData, String url, Class<T> responseClass) {
        initConnection();

        int currentAttempt = 1;
        int maxAttempts = getMaxAttempts();
        int delay = getDelay();

        Exception lastError = null;
        while (true) {
            try {
                if (currentAttempt > 1) {
                    ThreadUtils.sleepMillis(delay);
                }

                LOG.info("[To {}] - attempt '#{}' out of '{}, url:'{}'", serviceTag, currentAttempt, maxAttempts, url);
                SLHttpResult<T> slResult = request.execute(url, requestData, responseClass);

                return slResult;
            } catch (Exception e) {
                LOG.error("[From {}] - Failed to send request. Error: ", serviceTag, e);
                lastError = e;
                // Called before the limit check, so the hook also fires for the final failure.
                request.onError(new RetryError(currentAttempt, maxAttempts, e));
                currentAttempt++;
                if (currentAttempt > maxAttempts) {
                    throw new RuntimeException("All of the attempts to send the request to the server have failed. Last error:", lastError);
                }
            }
        }
    }

    protected abstract void initConnection();

    public abstract <T> SLHttpResult<T> sendPostRequest(String url, Object requestData, Class<T> responseClass);

    public abstract <T> SLHttpResult<T> sendGetRequest(String url, Class<T> responseClass);

    public abstract <T> SLHttpResult<T> sendDeleteRequest(String url, Class<T> responseClass);

    public abstract SLHttpResult.SLHttpResultVoid downloadFileRequest(String url, String filePath);

    @Override
    public String toString() {
        // Passes the token through TokenTruncated.truncate rather than printing the field
        // directly; serviceTag is not included.
        return String.format("token=%s, proxyInfo=%s, compressRequests=%s, readTimeout=%s, connectTimeout=%s",
                TokenTruncated.truncate(token), proxyInfo, compressRequests, readTimeout, connectTimeout);
    }

    /**
     * On an OK status the body is parsed into responseClass, unless the class is Void or the body
     * is empty or '{}', in which case responseObject stays unset. A 404 raises the distinct
     * Http404NotFoundException, and any other status raises a RuntimeException carrying the code
     * and the body.
     */
    protected <T> void handleResponse(SLHttpResult<T> httpResponse, Class<T> responseClass) {
        String body = httpResponse.getBody();
        if (httpResponse.isStatusCodeOk()) {
            if (!responseClass.equals(Void.class) && !body.equals("") && !body.equals("{}")) {
                httpResponse.setResponseObject(JsonObjectMapper.toObject(body, responseClass));
            }

            return;
        }
        if (httpResponse.getStatusCode() == SLHttpConstants.HTTP_CODE_404) {
            throw new Http404NotFoundException("Returned status code 404 (url not found)");
        }
        throw new RuntimeException(String.format("Server response error: status code=%s, body='%s'",
                httpResponse.getStatusCode(), body));
    }

    protected void logRequestStart(String method, String url, String nullableBody) {
        LOG.info(HttpClientLogFormatter.logRequestStartMsg(serviceTag, method, url, token, nullableBody));
    }

    /**
     * A non-OK result is logged at error level and an OK result at info level, with the same
     * message.
     */
    protected <T> void logRequestEnd(String method, String url, SLHttpResult<T> slResult) {
        if (slResult.isStatusCodeOk()) {
            LOG.info(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
        } else {
            LOG.error(HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult));
        }
    }

    /**
     * Read on each call, so a changed property takes effect at the next sendRetryRequest. A
     * missing property makes Integer.valueOf throw NumberFormatException, which falls back to
     * MAX_ATTEMPTS. For example, '3' gives 3 and 'three' gives 5.
     */
    protected int getMaxAttempts() {
        String maxAttempts = System.getProperty("sl.httpMaxAttempts");
        try {
            Integer value = Integer.valueOf(maxAttempts);
            return value.intValue();
        } catch (Exception e) {
            return MAX_ATTEMPTS;
        }
    }

    /**
     * Same fallback rule for the wait between attempts, defaulting to ATTEMPT_INTERVAL.
     */
    protected int getDelay() {
        String delay = System.getProperty("sl.httpAttemptInterval");
        try {
            Integer value = Integer.valueOf(delay);
            return value.intValue();
        } catch (Exception e) {
            return ATTEMPT_INTERVAL;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    public void setProxyInfo(ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    public boolean isCompressRequests() {
        return compressRequests;
    }

    public void setCompressRequests(boolean compressRequests) {
        this.compressRequests = compressRequests;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    /**
     * Lombok generates the accessors and the (currentAttempt, maxAttempts, error) constructor used
     * by sendRetryRequest. currentAttempt is 1-based.
     */
    @Data
    @AllArgsConstructor
    public static class RetryError {
        private int currentAttempt;
        private int maxAttempts;
        private Exception error;
    }

    /**
     * execute performs one attempt, and throwing from it is what triggers a retry. onError does
     * nothing by default and runs after each failed attempt.
     */
    public static abstract class RetriableRequest<T> {
        public abstract SLHttpResult<T> execute(String url, Object requestData, Class<T> responseClass);

        public void onError(RetryError errorData) {
        }
    }
}
