/*
 * Base for HTTP transports: subclasses implement the raw POST, PUT, GET, DELETE and download calls
 * and connection setup, while this class adds retrying, logging and response handling. The
 * send*Retry methods wrap one raw call in a RequestRetry and pass it to RetriesExecutor. The
 * executor initialises the connection once, then repeats the call until it returns, fails with a
 * non-recoverable HTTP status, or runs out of attempts. handleResponse turns a result into a
 * parsed response object or an exception, and isFatalError marks JVM errors that stop retrying at
 * once.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;

public abstract class SLHttpClient {
	
    private static Logger LOG = LogFactory.getLogger(SLHttpClient.class);

    @Getter @Setter	private String token;
    @Getter @Setter	private ProxyInfo proxyInfo;
    @Getter @Setter private boolean compressRequests;
    
    public SLHttpClient(String token, ProxyInfo proxyInfo) {
    	
        this.token = token;
        this.proxyInfo = proxyInfo;
        
        LOG.info("Created SLHttpClient");
    }

    public <T> SLHttpResult<T> sendRequestRetry(SLHttpRequest<T> request, RequestRetry<T> retry) {
        return new RetriesExecutor(this).sendRequestWithRetries(request, retry);
    }

    /**
     * A new executor is created for each request, so no retry state carries over between calls.
     */
    @AllArgsConstructor
    static class RetriesExecutor {
        private SLHttpClient httpClient;

        @SuppressWarnings("unchecked")
		<T> SLHttpResult<T> sendRequestWithRetries(SLHttpRequest<T> request, RequestRetry<T> retry) {
            httpClient.initConnection(request.getContentType());

            SLHttpResult<T> result = null;
            Throwable lastError = null;
            int currentAttempt = 1;
            int maxAttempts = SLHttpConfiguration.getMaxAttempts();
            int delay = SLHttpConfiguration.getAttemptInterval();

            //  Fatal error is  - OutOfMemory, StackOverflow etc. It is not part of Exception. It is Error.
            while (true) {
                try {
                    // The first attempt runs immediately; each later attempt first sleeps the
                    // configured attempt interval.
                    if (currentAttempt > 1) {
                        ThreadUtils.sleepMillis(delay);
                    }
                    LOG.debug("[To {}] - attempt '#{}' out of '{}, url:'{}'", request.getServiceTag(), currentAttempt, maxAttempts, request.getUrl());
                    result = retry.execute(request);
                    break;
                }
                catch (Throwable e) {
                    // JVM errors end the loop at once, logged and wrapped in SLHttpException, with
                    // no further attempts.
                    if (httpClient.isFatalError(e)) {
                        rethrowOnFatalError(request, e);
                    }
                    if (e instanceof HttpExceptions.SLHttpException) {
                        // An HTTP failure whose status the policy calls non-recoverable, such as
                        // 401, is returned as a normal result instead of being thrown, so the
                        // caller can inspect its status code.
                        result = (SLHttpResult<T>) createResultIfNotRecoverableError((HttpExceptions.SLHttpException) e, retry);
                        if (result != null) {
                            break;
                        }
                    }

                    lastError = e;
                    currentAttempt++;
                    if (currentAttempt > maxAttempts) {
                        // Rethrowing the original keeps its type, such as the 404 subclass, and
                        // the result it carries.
                        if (lastError instanceof HttpExceptions.SLHttpException) {
                            throw (HttpExceptions.SLHttpException) lastError;
                        }
                        throw new HttpExceptions.SLHttpException(String.format("All %s attempts to send the request to the server have failed. Last error: %s", maxAttempts, lastError.toString()), lastError);
                    }
                }
            }

            return result;
        }
        
        private void rethrowOnFatalError(SLHttpRequest<?> request, Throwable e) {
        	
        	String msg = String.format("Failed to send '%s' request to '%s' due to %s", request.getServiceTag(), request.getUrl(), e.toString());
        	LOG.error(msg, e);
        	
        	throw new HttpExceptions.SLHttpException(msg, e);
        }
        
        
        /**
         * A null return means the error is recoverable and the loop should try again.
         */
        private <T> SLHttpResult<T> createResultIfNotRecoverableError(HttpExceptions.SLHttpException e, RequestRetry<T> retry) {
            
        	SLHttpResult<?> result = e.getResult();
        	if (!retry.isRecoverableError(result.getStatusCode())) {
        		return (SLHttpResult<T>) result;	
        	}
        	return null;
        }
    }
    

    /**
     * Binds the retry loop to this client's POST call with the default recoverable-status policy;
     * the GET and DELETE variants below do the same for their methods.
     */
    public <T> SLHttpResult<T> sendPostRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return SLHttpClient.this.sendPostRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendGetRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return SLHttpClient.this.sendGetRequest(request);
            }
        });
    }

    public <T> SLHttpResult<T> sendDeleteRetry(SLHttpRequest<T> request) {
        return sendRequestRetry(request, new RequestRetry<T>() {
            @Override
            public SLHttpResult<T> execute(SLHttpRequest<T> request) {
                return SLHttpClient.this.sendDeleteRequest(request);
            }
        });
    }

    public abstract void initConnection(SLHttpRequest.RequestContentType contentType);
    public abstract <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request);
    public abstract <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request);
    public abstract SLHttpResult.SLHttpResultVoid downloadFileRequest (String urlPath, String method, String fileName);

    /**
     * Subclasses may override this to treat more throwables as fatal.
     */
    public boolean isFatalError(Throwable e){
        return e instanceof VirtualMachineError;
    }

    public abstract static class RequestRetry<T> {

        public abstract SLHttpResult<T> execute(SLHttpRequest<T> request);

        /**
         * Only 401 and 405 stop retrying; every other status, including 404 and 5xx codes, is
         * retried. Subclasses can override this to change the policy per request.
         */
        public boolean isRecoverableError(int httpCode) {
        	switch (httpCode) {
				case 401:
					return false;
				case 405:
					return false;
				default:
					return true;
			}
        }
    }

    /**
     * The token goes to the formatter for the start line. The body is also sent to the separate
     * request logger, but only when it is non-empty.
     */
    protected void logRequestStart(String serviceTag, String method, String url, String nullableBody) {
    	String logMsg = HttpClientLogFormatter.logRequestStartMsg(serviceTag, method, url, token, nullableBody);
    	
        LOG.info(logMsg);
        
        if (StringUtils.isNotEmpty(nullableBody)) {
        	HttpRequestLogger.logHttpRequest(method, url, nullableBody);
        } 
    }
    
    protected <T> void logRequestEnd(String serviceTag, String method, String url, SLHttpResult<T> slResult, boolean ignoreError) {
    	
        // The message is identical in both branches; only the log level differs. Failures log at
        // error level unless ignoreError is set.
        if (!slResult.isStatusCodeOk() && !ignoreError){
        	String logMsg = HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult);
            LOG.error(logMsg);
        }
        else {
        	String logMsg = HttpClientLogFormatter.logRequestEndMsg(serviceTag, method, url, slResult);
            LOG.info(logMsg);
        }
    }
    
    /**
     * On success the body is parsed into responseClass unless it is null, empty, "{}" or the
     * caller asked for Void; in those cases responseObject stays unset. On failure a non-empty
     * body becomes the status message, and the method always throws: SLHttp404NotFoundException
     * for 404, otherwise SLHttpException carrying the result.
     */
    public <T> void handleResponse(SLHttpResult<T> httpResult, Class<T> responseClass){
    	String body = httpResult.getBody();
    	if (httpResult.isStatusCodeOk()) {
    		
    		if (body != null && !responseClass.equals(Void.class) && !(body.equals("")) && !(body.equals("{}")))
    			httpResult.setResponseObject(JsonObjectMapper.toObject(body, responseClass));
    		
    		return;
    	}
    	if (StringUtils.isNotEmpty(body))
    		httpResult.setStatusMessage(body);
    	
    	if (httpResult.getStatusCode() == 404)
    			throw new HttpExceptions.SLHttp404NotFoundException(httpResult);
    	else
    			throw new HttpExceptions.SLHttpException(httpResult);
    }

    @Override
    public String toString() {
        // The token is passed through TokenTruncated.truncateOrMask before it is formatted into
        // the string.
        return String.format("token=%s, proxyInfo=%s, compressRequests=%s, httpConfiguration:(%s)",
                TokenTruncated.truncateOrMask(token), proxyInfo, compressRequests, SLHttpConfiguration.asString());
    }
}
