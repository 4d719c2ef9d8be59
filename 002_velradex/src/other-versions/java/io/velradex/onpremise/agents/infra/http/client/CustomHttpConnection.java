/*
 * Sends single HTTP requests and file downloads over java.net.HttpURLConnection, choosing a direct
 * or proxied connection for each call. sendRequest opens a connection, applies method, timeouts,
 * headers and token in setupConnectionObject, writes a POST body, then fills the caller's result
 * with status and body. downloadFile instead hands a connection-opening reader to
 * FileDownloadExecutor, which drives the request. The timeout fields are defaults that a request
 * may override, and the JVM-wide follow-redirects flag is restored after each sendRequest because
 * HEAD requests switch it off.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConstants;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.commons.Http404NotFoundException;
import io.velradex.onpremise.agents.infra.http.commons.HttpRequestResponseMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

public class CustomHttpConnection {

    private static Logger LOG = LogFactory.getLogger(CustomHttpConnection.class);

    private int readTimeoutInMS;
    private int connectTimeoutInMS;
    private String charset;
    /**
     * Milliseconds per second, used to express the default timeouts.
     */
    private final int SECOND = 1000;

    /**
     * Defaults are a 10 * 1000 = 10000 ms connect timeout and a 120 * 1000 = 120000 ms read
     * timeout.
     */
    public CustomHttpConnection() {
        this.connectTimeoutInMS = 10 * SECOND;
        this.readTimeoutInMS = 120 * SECOND;
        this.charset = "utf-8";
    }

    /**
     * Fills and returns the result object passed in rather than creating one. A 404 surfaces as
     * Http404NotFoundException, and every other failure, including I/O errors, is logged and
     * wrapped in a RuntimeException carrying method, URL and cause.
     */
    public <T> SLHttpResult<T> sendRequest(SLHttpRequest request, ProxyInfo proxyInfo, SLHttpResult<T> slResult) {
        HttpRequestMethod requestMethod = request.getRequestMethod();

        HttpURLConnection connection = null;
        // Saved before setup because setFollowRedirects is static and affects every connection in
        // the JVM, and a HEAD request turns it off; the finally block puts the saved value back.
        boolean originalFollowRedirects = HttpURLConnection.getFollowRedirects();
        try {
            URL targetUrl = new URL(request.getUrl());
            connection = createHttpConnection(targetUrl, proxyInfo);

            synchronized (connection) {

                setupConnectionObject(request, requestMethod, connection);

                if (requestMethod == HttpRequestMethod.POST) {
                    // Getting the output stream requires doOutput, which setupConnectionObject
                    // sets for POST just before this point.
                    HttpRequestResponseMapper.putRequestBodyToStream(request, connection.getOutputStream());
                }

                // getResponseCode sends the request if it has not gone out yet and reads the
                // status line.
                slResult.setStatusCode(connection.getResponseCode());
                if (slResult.getStatusCode() == SLHttpConstants.HTTP_CODE_404) {
                    throw new Http404NotFoundException("Remote url:'" + request.getUrl() + "' returned a 404 status code (url not found).");
                }


                // For error status codes the input stream throws, so the body is read from the error stream.
                if (slResult.getStatusCode() >= 400) {
                    HttpRequestResponseMapper.setResponseBody(slResult, connection.getErrorStream());
                } else {
                    HttpRequestResponseMapper.setResponseBody(slResult, connection.getInputStream());
                }

                return slResult;
            }
        } catch(Http404NotFoundException e) {
            throw e;
        } catch (Exception e) {
            String msg = String.format("Failed to send '%s' request to '%s'. Error: %s", requestMethod, request.getUrl(), e);
            LOG.error(msg, e);
            throw new RuntimeException(msg, e);
        } finally {
            HttpURLConnection.setFollowRedirects(originalFollowRedirects);
        }
    }

    /**
     * The anonymous reader's readFile only opens the connection and applies the instance timeouts.
     * The request itself goes out when FileDownloadExecutor calls getStatusCode, and the body
     * comes from getInputSTream; per-request timeout overrides and headers do not apply here.
     */
    public SLHttpResult.SLHttpResultVoid downloadFile(String fromUrl, String toFileName, ProxyInfo proxyInfo) {
        FileDownloadExecutor.FileReader reader = new FileDownloadExecutor.FileReader() {
            private HttpURLConnection connection = null;

            @Override
            public void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable {

                URL targetUrl = new URL(fromUrl);
                connection = createHttpConnection(targetUrl, proxyInfo);
                if (connectTimeoutInMS >= 0) {
                    connection.setConnectTimeout(connectTimeoutInMS);
                }
                if (readTimeoutInMS >= 0) {
                    connection.setReadTimeout(readTimeoutInMS);
                }
            }

            @Override
            public int getStatusCode() throws Throwable {
                if (connection != null) {
                    return connection.getResponseCode();
                }
                // Returned when readFile never opened a connection, matching
                // FileReader.UKNOWN_ERROR.
                return -1;
            }

            @Override
            public InputStream getInputSTream() throws Throwable {

                if (connection != null) {
                    return connection.getInputStream();
                }

                return null;
            }

            @Override
            public Logger getLogger() {

                return LOG;
            }
        };

        return FileDownloadExecutor.execute(fromUrl, toFileName, proxyInfo, reader);
    }

    protected HttpURLConnection createHttpConnection(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
        HttpURLConnection connection;
        // A null or empty ProxyInfo gives a direct connection; Proxy.NO_PROXY also bypasses any
        // JVM default proxy selector.
        if (proxyInfo == null || proxyInfo.isEmpty()) {
            connection = (HttpURLConnection) targetUrl.openConnection(Proxy.NO_PROXY);
        } else {
            connection = createHttpConnectionViaProxy(targetUrl, proxyInfo);
            LOG.info("http connection for url:'{}' via proxy:'{}'", connection.getURL(), proxyInfo);
        }
        return connection;
    }

    protected HttpURLConnection createHttpConnectionViaProxy(URL targetUrl, ProxyInfo proxyInfo) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort()));

        // Proxies that need authentication are refused with a RuntimeException that names
        // SLApacheHttpClient as the class to use.
        if (proxyInfo.isAuthorized()) {
            throw new RuntimeException(String.format("Authorized proxy is not supported by class '%s', class '%s' should be used instead", this.getClass().getName(), SLApacheHttpClient.class.getName()));
        }
        return (HttpURLConnection) targetUrl.openConnection(proxy);
    }

    /**
     * The method and doOutput are set before the headers so that the gzip check below can read
     * getDoOutput, which is true only for POST.
     */
    private void setupConnectionObject(SLHttpRequest request, HttpRequestMethod requestMethod, HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod(requestMethod.toString());

        if(requestMethod == HttpRequestMethod.POST) {
            connection.setDoOutput(true);
        }
        else if(requestMethod == HttpRequestMethod.HEAD) {
            // Turns off redirect following for every HttpURLConnection in the JVM, not just this
            // one, until the finally block in sendRequest restores the saved value.
            HttpURLConnection.setFollowRedirects(false);
            connection.setRequestMethod("HEAD");
        }

        // The timeout setters reject negative values, so only non-negative timeouts are applied.
        int connectTimeout = request.getConnectTimeout() != null ? request.getConnectTimeout().intValue() : this.connectTimeoutInMS;
        // A null request timeout falls back to the instance default, for example 10000 ms; a
        // request value of -1 skips the call and leaves the connection's own default.
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }

        int readTimeout = request.getReadTimeout() != null ? request.getReadTimeout().intValue() : this.readTimeoutInMS;
        if (readTimeout >= 0) {
            connection.setReadTimeout(readTimeout);
        }

        if(request.getHttpHeaders() != null) {
            for(Map.Entry<String, String> httpHeader : request.getHttpHeaders().entrySet()) {
                connection.setRequestProperty(httpHeader.getKey(), httpHeader.getValue());
            }
        }

        // Adds the gzip header only for POST, since only POST sets doOutput; this method only
        // labels the body and does not compress it.
        if(request.isCompressRequestBody() && connection.getDoOutput()) {
            connection.setRequestProperty("Content-Encoding", "gzip");
        }

        // Set after the custom headers, so it overwrites any Authorization header supplied in the
        // request's header map.
        if (request.getToken() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + request.getToken());
        }
    }

    @Override
    public String toString() {
        return String.format("(readTimeoutInMS=%s, connectTimeoutInMS=%s, charset=%s)", readTimeoutInMS, connectTimeoutInMS, charset);
    }

    public int getReadTimeoutInMS() {
        return readTimeoutInMS;
    }
    public void setReadTimeoutInMS(int readTimeoutInMS) {
        this.readTimeoutInMS = readTimeoutInMS;
    }
    public int getConnectTimeoutInMS() {
        return connectTimeoutInMS;
    }
    public void setConnectTimeoutInMS(int connectTimeoutInMS) {
        this.connectTimeoutInMS = connectTimeoutInMS;
    }
    public String getCharset() {
        return charset;
    }
    public void setCharset(String charset) {
        this.charset = charset;
    }
}
