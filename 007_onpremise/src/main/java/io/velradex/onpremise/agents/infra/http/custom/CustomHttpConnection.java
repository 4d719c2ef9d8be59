/*
 * Sends HTTP requests and file downloads over HttpURLConnection, each connection either direct or
 * through an HTTP proxy without credentials. sendRequest opens the connection, applies method,
 * timeouts and headers, writes a body only for POST, then stores the status code and body text in
 * the caller's result object. downloadFile gives FileDownloadExecutor a reader that opens the
 * connection only when asked and exposes its status and stream. Both paths open connections
 * through createHttpConnection, which subclasses can override.
 */
package io.velradex.onpremise.agents.infra.http.custom;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult.SLHttpResultVoid;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttp404NotFoundException;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor;
import io.velradex.onpremise.agents.infra.http.utils.FileDownloadExecutor.FileReader;
import io.velradex.onpremise.agents.infra.http.utils.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class CustomHttpConnection {

  private static Logger LOG = LogFactory.getLogger(CustomHttpConnection.class);

  @Getter
  @Setter
  private String charset = "utf-8";

  /**
   * Fills and returns the same slResult it was given; a 404 escapes as SLHttp404NotFoundException,
   * and any other failure is logged and rethrown as SLHttpException carrying slResult.
   */
  public <T> SLHttpResult<T> sendRequest(SLHttpCustomRequest request, ProxyInfo proxyInfo,
      SLHttpResult<T> slResult) {

    HttpRequestMethod requestMethod = request.getRequestMethod();
    HttpURLConnection connection = null;
    try {
      URL target = new URL(request.getUrl());
      connection = createHttpConnection(target, proxyInfo);
      synchronized (connection) {
        setupConnectionObject(request, requestMethod, connection);

        // The body must be written before getResponseCode, because HttpURLConnection sends the
        // request when the response is first asked for and refuses output after that.
        if (requestMethod == HttpRequestMethod.POST) {
          HttpRequestResponseMapper.putRequestBodyToStream(request, connection.getOutputStream());
        }
        slResult.setStatusCode(connection.getResponseCode());
        // A 404 is thrown before any body is read, and its own catch clause below rethrows it
        // unwrapped so callers can tell a missing resource from other errors.
        if (slResult.getStatusCode() == 404) {
          throw new SLHttp404NotFoundException(slResult);
        }
        // Codes of 400 and above read the error stream, since getInputStream throws for them; when
        // there is no error stream the body becomes null.
        if (slResult.getStatusCode() >= 400) {
          HttpRequestResponseMapper.setResponseBody(slResult, connection.getErrorStream());
        } else {
          HttpRequestResponseMapper.setResponseBody(slResult, connection.getInputStream());
        }
        return slResult;
      }

    } catch (SLHttp404NotFoundException e) {
      throw e;

    } catch (Throwable e) {
      String msg = String.format("Failed to send '%s' request to '%s'." + " Error: %s",
          requestMethod, request.getUrl(), e);
      LOG.error(msg, e);
      throw new SLHttpException(msg, slResult);
      
    }
  }

  @SuppressWarnings("resource")
  public SLHttpResultVoid downloadFile(String fromUrl, String toFileName, ProxyInfo proxyInfo) {
    // The connection is opened only when readFile is called; until then getStatusCode answers -1
    // and getInputSTream answers null.
    FileReader reader = new FileReader() {
      private HttpURLConnection connection;
      {  connection =  null; }

      @Override
      public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {
        URL target = new URL(fromUrl);
        connection = createHttpConnection(target, proxyInfo);
      }
      @Override
      public int getStatusCode() {
        try {
          if (connection == null) {
            return -1;
          } else {
            // Any failure of getResponseCode, such as an unreachable host, is also reported as -1
            // rather than thrown.
            return connection.getResponseCode();
          }
        } catch (Exception e) {
          return -1;
        }
      }

      @Override
      public InputStream getInputSTream() throws Throwable {
        if (connection != null) {
          return connection.getInputStream();
        }
        return null;
      }
    };
    return FileDownloadExecutor.execute(fromUrl, toFileName, proxyInfo, reader);
  }

  protected HttpURLConnection createHttpConnection(URL target, ProxyInfo proxyInfo)
      throws Exception {
    HttpURLConnection connection = null;
    // A null or empty proxyInfo means a direct connection, and Proxy.NO_PROXY also bypasses the
    // JVM's default proxy selection.
    if (proxyInfo != null && !proxyInfo.isEmpty()) {
      connection = createHttpConnectionViaProxy(target, proxyInfo);
      LOG.info("http connection for url:'{}' via proxy:'{}'", connection.getURL(), proxyInfo);
    } else {
      connection = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
    }
    return connection;
  }

  protected HttpURLConnection createHttpConnectionViaProxy(URL target, ProxyInfo proxyInfo)
      throws Exception {
    Proxy proxy = new Proxy(Proxy.Type.HTTP,
        new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort()));
    // A proxy that needs credentials is refused outright, since this class sets no proxy
    // authentication.
    if (proxyInfo.isAuthorized()) {
      throw new RuntimeException(
          String.format("Authorized proxy is not supported by class '%s', "
              + "class '%s' should be used instead", 
          this.getClass().getName(), SLApacheHttpClient.class.getName()));
    }
    return (HttpURLConnection) target.openConnection(proxy);
  }

  private void setupConnectionObject(SLHttpCustomRequest request, HttpRequestMethod requestMethod,
      HttpURLConnection connection) throws ProtocolException {
    connection.setRequestMethod(requestMethod.toString());
    if (requestMethod == HttpRequestMethod.POST) {
      connection.setDoOutput(true);
    } else if (requestMethod == HttpRequestMethod.HEAD) {
      // Turns redirects off for this connection only; other HttpURLConnections are unaffected.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("HEAD");
    }
    connection.setConnectTimeout(SLHttpConfiguration.getConnectionTimeoutMsec());
    connection.setReadTimeout(SLHttpConfiguration.getReadTimeoutMsec());
    if (request.getHttpHeaders() != null) {
      for (Map.Entry<String, String> httpHeader : request.getHttpHeaders().entrySet()) {
        connection.setRequestProperty(httpHeader.getKey(), httpHeader.getValue());
      }
    }
    if (request.isCompressRequestBody() && connection.getDoOutput()) {
      connection.setRequestProperty("Content-Encoding", "gzip");
    }

    // Set after the caller's headers, so the token replaces any Authorization entry from the
    // header map, because setRequestProperty overwrites an existing key.
    if (request.getToken() != null) {
      connection.setRequestProperty("Authorization", "Bearer " + request.getToken());
    }

  }

  @Override
  public String toString() {
    return String.format("(charset=%s)", charset);
  }

}
