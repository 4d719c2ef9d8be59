/*
 * Abstract base for HTTP clients that wraps each GET, POST or DELETE in a retry loop, turns a
 * response body into a typed object, and logs request starts and ends. The public retry methods
 * wrap the matching abstract send method in a RequestRetry and hand it to RetriesExecutor. The
 * executor calls initConnection and then repeats the attempt until it succeeds, hits a fatal or
 * non-recoverable error, or runs out of attempts. Subclasses supply the transport, while the
 * token, proxy and compression flag are held per client, and disableSending blocks later retried
 * requests.
 */
package io.velradex.onpremise.agents.infra.http.api;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest.RequestContentType;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.threads.ThreadUtils;

/**
 * Provides the interface for various http clients, common functionality and logging
 */
@Getter
@Setter
public abstract class SLHttpClient {
  private static Logger LOG = LogFactory.getLogger(SLHttpClient.class);

  private String token;
  private ProxyInfo proxyInfo;
  private boolean compressRequests;
  /**
   * Volatile so a disableSending call on one thread is seen by the next sendRequestRetry on
   * another; it is read only at the start of a call, so a request already inside its retry loop
   * carries on.
   */
  private volatile boolean sendingDisabled;

  public SLHttpClient(String token, ProxyInfo proxyInfo) {
    this.token = token;
    this.proxyInfo = proxyInfo;
    LOG.info("Created {}", getClass().getSimpleName());
  }

  public <T> SLHttpResult<T> sendRequestRetry(SLHttpRequest<T> request, RequestRetry<T> retry) {
    if (sendingDisabled) {
      throw new SLHttpException(String.format("Sending to '%s' is disabled after an earlier failure", request.getUrl()));
    }
    // A new executor per call keeps the attempt counter and last error local, so concurrent
    // requests on one client share no retry state.
    return new RetriesExecutor(this).sendRequestWithRetries(request, retry);
  }

  @AllArgsConstructor
  static class RetriesExecutor {
    private SLHttpClient httpClient;

    <T> SLHttpResult<T> sendRequestWithRetries(SLHttpRequest<T> request, RequestRetry<T> retry) {
      // Called once per request before any attempt, not again on each retry.
      httpClient.initConnection(request.getContentType());

      int currentAttempt = 1;
      // The attempt limit and delay are read from SLHttpConfiguration at the start of each call.
      int maxAttempts = SLHttpConfiguration.getMaxAttempts();
      int delay = SLHttpConfiguration.getAttemptInterval();

      Throwable lastError = null;
      while (true) {
        try {
          // With maxAttempts 3 the loop runs attempts 1, 2 and 3 and waits the delay only before 2
          // and 3; because the limit is checked after an attempt, one attempt still runs if
          // maxAttempts is 0.
          if (currentAttempt > 1) {
            ThreadUtils.sleepMillis(delay);
          }
          LOG.debug("[To {}] - attempt '#{}' out of '{}, url:'{}'",
                  request.getServiceTag(), currentAttempt, maxAttempts, request.getUrl());
          return retry.execute(request);
        } catch (Throwable e) {
          // Fatal errors, by default any VirtualMachineError, are wrapped and thrown at once with
          // no further attempts.
          if (httpClient.isFatalError(e)) {
            rethrowOnFatalError(request, e);
          }

          // An SLHttpException whose status the RequestRetry deems not recoverable, such as 401,
          // ends the loop by returning its result instead of throwing; recoverable ones fall
          // through and are retried, as are all other throwables.
          if (e instanceof SLHttpException) {
            SLHttpResult<T> result = createResultIfNotRecoverableError((SLHttpException) e, retry);
            if (result != null) {
              return result;
            }
          }

          lastError = e;
        }

        currentAttempt++;
        if (currentAttempt > maxAttempts) {
          // The last SLHttpException is rethrown as is, so callers keep its result; any other
          // error is wrapped in a message with the attempt count.
          if (lastError instanceof SLHttpException) {
            throw (SLHttpException)lastError;
          }
          throw new SLHttpException(
                  String.format("All %s attempts to send the request to the server have failed. Last error: %s",
                          maxAttempts, lastError.toString()));
        }
      }
    }

    private void rethrowOnFatalError(SLHttpRequest<?> request, Throwable e) {
      String msg = String.format("Failed to send '%s' request to '%s' due to %s",
              request.getServiceTag(), request.getUrl(), e.toString());
      LOG.error(msg, e);
      throw new SLHttpException(msg, e);
    }

    /**
     * Returns null to mean another attempt is wanted; the cast is unchecked because the
     * exception's result has an unknown type parameter.
     */
    private <T> SLHttpResult<T> createResultIfNotRecoverableError(SLHttpException e, RequestRetry<T> retry) {
      SLHttpResult<?> result = e.getResult();
      if (!retry.isRecoverableError(result.getStatusCode())) {
        // Not recoverable error
        return (SLHttpResult<T>) result;
      }

      // Recoverable error, should retry.
      return null;
    }
  }

  /**
   * Uses the base RequestRetry, so only 401 and 405 stop retries; a 404 is retried until attempts
   * run out.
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

  /**
   * Parses the body of a successful response into the response object; otherwise throws with the result.
   */
  public <T> void handleResponse(SLHttpResult<T> httpResult, Class<T> responseClass) {
    String body = httpResult.getBody();
    if (httpResult.isStatusCodeOk()) {
      // An OK result with a null body, an empty string, "{}" or a Void response class leaves the
      // response object unset instead of mapping it.
      if (body != null && !responseClass.equals(Void.class) && !body.equals("") && !body.equals("{}")) {
        httpResult.setResponseObject(JsonObjectMapper.toObject(body, responseClass));
      }
      return;
    }

    // On failure a non-empty body replaces the status message so the thrown exception carries the
    // server's text; 404 gets its own exception type so callers can catch it apart.
    if (StringUtils.isNotEmpty(body)) {
      httpResult.setStatusMessage(body);
    }
    if (httpResult.getStatusCode() == SLHttpConstants.HTTP_CODE_404) {
      throw new HttpExceptions.SLHttp404NotFoundException(httpResult);
    }
    throw new SLHttpException(httpResult);
  }

  /**
   * Configure and initialize an connection within the http client before sending the first request
   */
  public abstract void initConnection(RequestContentType contentType);

  public abstract <T> SLHttpResult<T> sendPostRequest(SLHttpRequest<T> request);

  public abstract <T> SLHttpResult<T> sendPutRequest(SLHttpRequest<T> request);

  public abstract <T> SLHttpResult<T> sendGetRequest(SLHttpRequest<T> request);

  public abstract <T> SLHttpResult<T> sendDeleteRequest(SLHttpRequest<T> request);

  /**
   * Send a request to download a file.
   * @return connection status from http response
   */
  public abstract SLHttpResultVoid downloadFileRequest(String serviceTag, String url, String fileName);

  /**
   * @return true if the error is fatal
   */
  public boolean isFatalError(Throwable e) {
    // Subclasses may widen this; returning true skips every remaining attempt for that error.
    return (e instanceof VirtualMachineError);
  }

  /**
   * Execute single attempt of send request.
   */
  public static abstract class RequestRetry<T> {

    public abstract SLHttpResult<T> execute(SLHttpRequest<T> request);

    /**
     * Check if we want to retry.
     */
    public boolean isRecoverableError(int httpCode) {
      // Only 401 and 405 are final here; every other code, including 404 and 500, leads to another
      // attempt.
      switch(httpCode) {
        case 401:
        case 405:
          return false;
        default:
          return true;
      }
    }
  }

  /**
   * A retry that gives up on 404: the server lacks the route, so sending again cannot help.
   */
  public static abstract class RequestRetryIgnore404<T> extends RequestRetry<T> {
    @Override
    public boolean isRecoverableError(int httpCode) {
      // Example: 404 gives false at once; 500 passes the first check and the base switch returns
      // true, so it is retried.
      return httpCode != SLHttpConstants.HTTP_CODE_404 && super.isRecoverableError(httpCode);
    }
  }

  /**
   * Stops this client's later requests that go through sendRequestRetry.
   */
  public void disableSending() {
    sendingDisabled = true;
  }

  @Override
  public String toString() {
    // The token goes through TokenTruncated so the full value is not printed.
    return String.format("token=%s, proxyInfo=%s, compressRequests=%s, httpConfiguration:(%s)",
            TokenTruncated.truncate(token), proxyInfo, compressRequests, SLHttpConfiguration.asString());
  }

  protected void logRequestStart(String tag, String method, String url, String nullableBody) {
    LOG.info(HttpClientLogFormatter.logRequestStartMsg(tag, method, url, token, nullableBody));
    // The body goes to the separate request logger only when non-empty, so requests without a body
    // log just the start line.
    if (StringUtils.isNotEmpty(nullableBody)) {
      HttpRequestLogger.logHttpRequest(method, url, nullableBody);
    }
  }

  protected <T> void logRequestEnd(String tag, String method, String url, SLHttpResult<T> slResult, boolean ignoreError) {
    // ignoreError lets callers log an expected failure at info instead of error.
    if (slResult.isStatusCodeOk() || ignoreError) {
      LOG.info(HttpClientLogFormatter.logRequestEndMsg(tag, method, url, slResult));
    } else {
      LOG.error(HttpClientLogFormatter.logRequestEndMsg(tag, method, url, slResult));
    }
  }

}
