/*
 * Builds Mockito test doubles for the HTTP layer: Apache `CloseableHttpClient` stubs whose
 * `execute` returns a canned response or throws, and `CloseableHttpResponse` objects that wrap a
 * mocked `BasicClassicHttpResponse`. It also builds `SLHttpClient` mocks whose `sendRequestRetry`
 * throws or returns a prepared result, and exceptions whose two-level cause chain carries a fixed
 * message. A response is built by `mockCloseableHttpResponse`, wrapped reflectively by
 * `createCloseableHttpResponse`, then returned by the client stub from `mockCloseableHttpClient`.
 * Retry stubs fill the caller's `SLHttpResult` before stubbing, so every call hands back that same
 * object.
 */
package io.velradex.onpremise.agents.infra.http.client;

import static io.velradex.dependencies.org.mockito.Matchers.any;
import static io.velradex.dependencies.org.mockito.Mockito.mock;
import static io.velradex.dependencies.org.mockito.Mockito.when;

import io.velradex.dependencies.org.apache.hc.client5.http.classic.ExecRuntime;
import io.velradex.dependencies.org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.ClassicHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpEntity;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpStatus;
import io.velradex.dependencies.org.apache.hc.core5.http.message.BasicClassicHttpResponse;
import io.velradex.dependencies.org.mockito.Mockito;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient;
import io.velradex.onpremise.agents.infra.http.api.SLHttpClient.RequestRetry;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;

import javax.net.ssl.SSLProtocolException;

import lombok.SneakyThrows;

public class SLHttpClientMockUtils {


  /**
   * Body given to status 200 responses when no body is passed, so their entity yields an empty
   * stream rather than null content.
   */
  public static final String GOOD_EMPTY_RESPONSE = "";

  public static CloseableHttpClient mockClosebaleHttpClientWithResponse(int statusCode){
    CloseableHttpResponse httpResponseMock =  mockCloseableHttpResponse(statusCode);
    return mockCloseableHttpClient(httpResponseMock);
  }
  
  public static CloseableHttpClient mockClosebaleHttpClientWithResponseAndBody(int statusCode, String responseBody){
    CloseableHttpResponse httpResponseMock =  mockCloseableHttpResponse(statusCode, responseBody);
    return mockCloseableHttpClient(httpResponseMock);
  }
  
  /**
   * The try exists only because `execute` declares checked exceptions; the stub throws the given
   * error for any `HttpUriRequest`.
   */
  public static CloseableHttpClient mockCloseableHttpClientWithException(Exception error){
    CloseableHttpClient httpClientMock = mock(CloseableHttpClient.class);
    try {
      when(httpClientMock.execute(any(HttpUriRequest.class))).thenThrow(error);
    } catch (Exception e) {
    }
    
    return httpClientMock;
  }

  private static CloseableHttpClient mockCloseableHttpClient(CloseableHttpResponse httpResponseMock) {
    CloseableHttpClient httpClientMock = mock(CloseableHttpClient.class);
    try {
      when(httpClientMock.execute(any(HttpUriRequest.class))).thenReturn(httpResponseMock);
    } catch (Exception e) {
    }
    
    return httpClientMock;
  }

  /**
   * Only code 200 gets a body (the empty constant); any other code, e.g. 500, yields an entity
   * whose `getContent` returns null.
   */
  public static CloseableHttpResponse mockCloseableHttpResponse(int statusCode) {
    String responseBody = null;
    if(statusCode == 200){
      responseBody = SLHttpClientMockUtils.GOOD_EMPTY_RESPONSE;
    }
    
    return mockCloseableHttpResponse(statusCode, responseBody);
  }
  
  
  @SneakyThrows
  public static CloseableHttpResponse mockCloseableHttpResponse(int statusCode, String responseBody) {
    BasicClassicHttpResponse mockResponse =  mock(BasicClassicHttpResponse.class);
    when(mockResponse.getCode()).thenReturn(statusCode);
    
    HttpEntity httpEntity = mock(HttpEntity.class);
    if (responseBody != null) {
      // The stream is created once at stubbing time and returned on every `getContent`, so the
      // body can be read through only once.
      when(httpEntity.getContent()).thenReturn(new ByteArrayInputStream(responseBody.getBytes()));
    } else {
      when(httpEntity.getContent()).thenReturn(null);
    }

    when(mockResponse.getEntity()).thenReturn(httpEntity);
    
    return createCloseableHttpResponse(mockResponse);
  }
  
  
  @SuppressWarnings("unchecked")
  public static <T> SLHttpClient mockRetryException(String errorMsg){
    SLHttpClient httpClientMock =  mock(SLHttpClient.class);
    when(httpClientMock.sendRequestRetry(any(SLHttpRequest.class), (RequestRetry<T>) any()))
    .thenThrow(new SLHttpException(errorMsg));

    return httpClientMock;
  }
  
  @SuppressWarnings("unchecked")
  public static <T> void mockRetryResponse(SLHttpClient httpClientMock, int statusCode, SLHttpResult<T> result){
    when(httpClientMock.sendRequestRetry(any(SLHttpRequest.class), (RequestRetry<T>) any())).thenReturn(fillResult(result, statusCode));
  }
  
  @SuppressWarnings("unchecked")
  public static <T> void mockRetryResponse(SLHttpClient httpClientMock, int statusCode, String errorMessage, SLHttpResult<T> result){
    when(httpClientMock.sendRequestRetry(any(SLHttpRequest.class), (RequestRetry<T>) any())).thenReturn(fillResult(result, statusCode, errorMessage));
  }
  
  
  /**
   * Wraps the mocked response by calling the `(ClassicHttpResponse, ExecRuntime)` constructor
   * through reflection with access checks turned off, passing null for the runtime.
   */
  public static CloseableHttpResponse createCloseableHttpResponse(BasicClassicHttpResponse internalResponse) 
      throws Exception, IllegalAccessException, IllegalArgumentException, InvocationTargetException{
    
    Class<?> cl = CloseableHttpResponse.class ;
    
    Class<?>[] type = {ClassicHttpResponse.class, ExecRuntime.class};
    Constructor<?> cons = cl.getDeclaredConstructor(type);
    cons.setAccessible(true);
    
    return (CloseableHttpResponse) cons.newInstance(internalResponse, null);
  }
  
  /**
   * The mocked exception's cause's cause is an `InvalidAlgorithmParameterException` with a fixed
   * message, for code that inspects two levels down; unstubbed methods return Mockito defaults.
   */
  public static RuntimeException mockBouncyCastleException(){
    RuntimeException exceptionMock = Mockito.mock(RuntimeException.class);
    Throwable causeMock1 = Mockito.mock(Throwable.class);
    InvalidAlgorithmParameterException causeMock2 = Mockito.mock(InvalidAlgorithmParameterException.class);
      when(causeMock1.getCause()).thenReturn(causeMock2);
      when(causeMock2.getMessage()).thenReturn("parameter object not a ECParameterSpec");
      when(exceptionMock.getCause()).thenReturn(causeMock1);
    return exceptionMock;
  }
  
  /**
   * Same two-level cause chain as `mockBouncyCastleException`, but the innermost cause is an
   * `SSLProtocolException` reporting "Broken pipe".
   */
  public static RuntimeException mockSslBrokenPipeCause(){
    RuntimeException exceptionMock = Mockito.mock(RuntimeException.class);
    Throwable causeMock1 = Mockito.mock(Throwable.class);
    SSLProtocolException causeMock2 = Mockito.mock(SSLProtocolException.class);
      when(causeMock1.getCause()).thenReturn(causeMock2);
      when(causeMock2.getMessage()).thenReturn("Broken pipe");
      when(exceptionMock.getCause()).thenReturn(causeMock1);
    return exceptionMock;
  }
  
  /**
   * Mutates and returns the same result object that was passed in.
   */
  private static <T> SLHttpResult<T> fillResult(SLHttpResult<T> result, int statusCode, String errorMessage) {
    result.setStatusCode(statusCode);

    if (!result.isStatusCodeOk()) {
      result.setStatusMessage(errorMessage);
    }

    return result;
  }
  
  /**
   * The status code must be set first, because `isStatusCodeOk` and `createFakeException` both
   * read it back from the result.
   */
  private static <T> SLHttpResult<T> fillResult(SLHttpResult<T> result, int statusCode) {
    result.setStatusCode(statusCode);

    if (!result.isStatusCodeOk()) {
      // Status message is taken from the exception matching the status code
      result.setStatusMessage(createFakeException(result).getMessage());
    }

    return result;
  }
  
  /**
   * Only 404 maps to `SLHttp404NotFoundException`; any other code, e.g. 500, gets the base
   * `SLHttpException`, so the message comes from that type.
   */
  private static SLHttpException createFakeException(SLHttpResult<?> result) {
    if (result.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
      // 404 gets its own exception subtype
      return new SLHttp404NotFoundException(result);
    }

    return new SLHttpException(result);
  }


}
