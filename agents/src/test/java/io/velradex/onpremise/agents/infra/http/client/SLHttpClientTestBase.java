/*
 * Base class for TestNG tests of `SLHttpClient` implementations. Before each test it sets the
 * retry system properties, and after each test it clears them and resets `SLHttpClientFactory`, so
 * no configuration carries into the next test. Protected scenario methods take the client under
 * test and drive `sendGetRequest` or `sendRequestRetry` with a fake request and a `RequestRetry`
 * stub built here. They then verify through Mockito how many times `execute` or `handleResponse`
 * ran, and subclasses supply the client.
 */
package io.velradex.onpremise.agents.infra.http.client;

import static io.velradex.dependencies.org.mockito.Matchers.any;
import static io.velradex.dependencies.org.mockito.Mockito.never;
import static io.velradex.dependencies.org.mockito.Mockito.spy;
import static io.velradex.dependencies.org.mockito.Mockito.times;
import static io.velradex.dependencies.org.mockito.Mockito.verify;

import io.velradex.dependencies.org.apache.hc.core5.http.HttpStatus;
import io.velradex.dependencies.org.testng.annotations.AfterMethod;
import io.velradex.dependencies.org.testng.annotations.BeforeMethod;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient.RequestRetry;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClientFactory;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

public class SLHttpClientTestBase {

  protected static final String REQUEST_DATA = "Fake request data";
  protected static final String FAKE_URL = "fake-url";
  protected static final String TEST_TAG = "TEST";
  protected static final String FAKE_EXCEPTION_MSG = "Fake exception";
  
  /**
   * Created per instance in the constructor; the retry stubs throw this very object on every call.
   */
  protected SLHttpException FAKE_SL_EXCEPTION;
  protected SLHttp404NotFoundException FAKE_SL_404_EXCEPTION;
  
  public SLHttpClientTestBase() {
    // Generic exception carrying an empty `SLHttpResult`.
    FAKE_SL_EXCEPTION = new SLHttpException(FAKE_EXCEPTION_MSG, new SLHttpResult<>());
    // 404 exception whose result carries the not-found status code.
    FAKE_SL_404_EXCEPTION = new SLHttp404NotFoundException(new SLHttpResult<>(HttpStatus.SC_NOT_FOUND));
  }

  @BeforeMethod
  public void configure() {
    // To limit the test time with retries
    SystemPropertiesHelper.setProperty("sl.httpMaxAttempts", 1);
    SystemPropertiesHelper.setProperty("sl.httpAttemptInterval", 1);
  }

  @AfterMethod
  public void clearProperties() {
    // Clearing these restores default retry settings, and the factory reset keeps one test's
    // factory state out of the next.
    System.clearProperty("sl.httpMaxAttempts");
    System.clearProperty("sl.httpAttemptInterval");
    SLHttpClientFactory.resetForTestsOnly();
  }

  
  /**
   * `httpClientSpy` must be a Mockito spy for `verify` to work; the check runs only if
   * `sendGetRequest` throws, so a call that returns verifies nothing.
   */
  protected void sendRequest_httpClientThrowsAnyException_responseNotHandled(SLHttpClient httpClientSpy) {
    try {
      httpClientSpy.sendGetRequest(createFakeNoDataRequest());
    } catch (Exception e) {
      verify(httpClientSpy, never()).handleResponse(any(SLHttpResult.class), any(Class.class));
    }
  }
  
  /**
   * `execute` is expected to run `getMaxAttempts()` times, checked only when `SLHttpException`
   * escapes; the count follows configuration rather than a literal.
   */
  protected void sendRetryRequest_retryThrowsException_maxRetriesDone(SLHttpClient httpClient) {
    RequestRetry<String> retriableRequest = spy(mockRetriableRequestWithException());
    try {
      httpClient.sendRequestRetry(createFakeNoDataRequest(), retriableRequest);
    } catch (SLHttpException e) {
      verify(retriableRequest, times(SLHttpConfiguration.getMaxAttempts())).execute(any(SLHttpRequest.class));
    }
  }
  
  /**
   * Expects exactly one `execute` call; the check runs only when the client surfaces the
   * `OutOfMemoryError` as `SLHttpException`.
   */
  protected void sendRetryRequest_outOfMemoryError_oneRetryDone(SLHttpClient httpClient) {
    RequestRetry<String> retriableRequest = spy(mockRetriableRequestWithOutOfMemory());
    try {
      httpClient.sendRequestRetry(createFakeNoDataRequest(), retriableRequest);
    } catch (SLHttpException e) {
      verify(retriableRequest).execute(any(SLHttpRequest.class));
    }
  }
  
  /**
   * There is no try here, so the client must return normally for this code while calling `execute`
   * once.
   */
  protected void sendRetryRequest_nonRecoverableErrorCode_oneRetryDone(SLHttpClient httpClient, int httpCode) {
    RequestRetry<String> retriableRequest = spy(mockRetriableRequestWithCode(httpCode));
    httpClient.sendRequestRetry(createFakeNoDataRequest(), retriableRequest);
    verify(retriableRequest).execute(any(SLHttpRequest.class));
  }
  
  /**
   * A recoverable code must be retried until `getMaxAttempts()` calls of `execute` are made, and
   * the client must still return normally.
   */
  protected void sendRetryRequest_recoverableErrorCode_maxRetriesDone(SLHttpClient httpClient, int httpCode) {
    RequestRetry<String> retriableRequest = spy(mockRetriableRequestWithCode(httpCode));
    httpClient.sendRequestRetry(createFakeNoDataRequest(), retriableRequest);
    verify(retriableRequest, times(SLHttpConfiguration.getMaxAttempts())).execute(any(SLHttpRequest.class));
  }
  
  /**
   * The stub both throws and declares every code non-recoverable, so exactly one `execute` call is
   * expected and no exception may escape.
   */
  protected void sendRetryRequest_customNotRecoverableError_oneRetryDone(SLHttpClient httpClient) {
    RequestRetry<String> retriableRequest = spy(mockRetriableRequestWithNotRecoverableError());
    httpClient.sendRequestRetry(createFakeNoDataRequest(), retriableRequest);
    verify(retriableRequest).execute(any(SLHttpRequest.class));
  }


  /**
   * Request carrying `REQUEST_DATA`, with `String` as the expected response type.
   */
  protected SLHttpRequest<String> createFakeDataRequest() {
    return new SLHttpRequest<>(TEST_TAG, FAKE_URL, REQUEST_DATA, String.class);
  }

  /**
   * Same tag, URL and type as the data request, but with a null body.
   */
  protected SLHttpRequest<String> createFakeNoDataRequest() {
    return new SLHttpRequest<>(TEST_TAG, FAKE_URL, null, String.class);
  }

  /**
   * `statusCode` is captured by the anonymous class; each `execute` returns a new result with only
   * that code set.
   */
  protected RequestRetry<String> mockRetriableRequestWithCode(final int statusCode) {
    RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
      @Override
      public SLHttpResult<String> execute(SLHttpRequest<String> request) {
        return new SLHttpResult<>(statusCode);
      }
    };

    return fakeRetriableRequest;
  }


  /**
   * Throws the shared `FAKE_SL_EXCEPTION` on each call, leaving the default `isRecoverableError`
   * to decide whether to retry.
   */
  protected RequestRetry<String> mockRetriableRequestWithException() {
    RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
      @Override
      public SLHttpResult<String> execute(SLHttpRequest<String> request) {
        throw FAKE_SL_EXCEPTION;
      }
    };

    return fakeRetriableRequest;
  }
  
  protected RequestRetry<String> mockRetriableRequestWithOutOfMemory() {
    RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
      @Override
      public SLHttpResult<String> execute(SLHttpRequest<String> request) {
        throw new OutOfMemoryError(FAKE_EXCEPTION_MSG);
      }
    };

    return fakeRetriableRequest;
  }
  
  
  /**
   * Differs from `mockRetriableRequestWithException` only by overriding `isRecoverableError` to
   * reject every code.
   */
  protected RequestRetry<String> mockRetriableRequestWithNotRecoverableError() {
    RequestRetry<String> fakeRetriableRequest = new RequestRetry<String>() {
      @Override
      public SLHttpResult<String> execute(SLHttpRequest<String> request) {
        throw FAKE_SL_EXCEPTION;
      }

      @Override
      public boolean isRecoverableError(int httpCode) {
        return false;
      }
    };

    return fakeRetriableRequest;
  }
}
