/*
 * Sends JSON requests through an HttpClient and turns the replies into typed JsonResponse objects.
 * Setters configure the instance first. init() then creates the logger and, when none was
 * injected, the HttpClient, applies non-negative timeouts and fills the default headers. init()
 * must run before any request, because sendHttpRequest logs through the logger that only init()
 * sets. Each public post or get call builds an HttpRequest in sendHttpRequest and passes the reply
 * to processHttpResponse, which either deserializes the body into the request's response class or
 * throws. The header map, token, compression flag and proxy flag are shared by every request this
 * instance sends.
 */
package io.velradex.onpremise.agents.commons.services;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.io.StreamUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.NullLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic client for consuming web services. The only condition is that the webservice exposes json api.
 */
public class JsonClient {

    /**
     * Set only by init(), from loggerFactory when one is present and otherwise from the no-op
     * NullLogger.
     */
    private ILogger log;
    private int connectTimeout;
    private int readTimeout;
    private HttpClient httpClient;
    private String serviceUrl;
    /**
     * Passed to every HttpRequest. init() adds the JSON content type and UTF-8 charset headers
     * only while the map is empty, so a non-empty map given through setDefaultHeaders is used
     * without those defaults.
     */
    private Map<String,String> defaultHeaders = new HashMap<>();
    /**
     * Read by init() for both the logger and a newly created HttpClient, so it must be set before
     * init() to take effect.
     */
    private ILogFactory loggerFactory;
    private boolean compressRequests;
    private boolean useProxy;
    /**
     * Attached to every outgoing request, even while it is still null.
     */
    private String token;

    public JsonClient() {
        // negative values mean the http client's own timeouts are kept
        connectTimeout = -1;
        readTimeout = -1;
    }

    public void init() {
        if(log == null) {
            log = getLogger();
        }

        // An injected client is kept as it is; init() neither hands it the logger factory nor
        // calls its init().
        if(httpClient == null) {
            httpClient = new HttpClient();
            httpClient.setLogFactory(loggerFactory);
            httpClient.init();
        }

        // The -1 defaults from the constructor skip these calls and leave the client's own
        // timeouts, while 0 is passed through.
        if(readTimeout >= 0) {
            httpClient.setReadTimeoutInMS(readTimeout);
        }

        if(connectTimeout >= 0) {
            httpClient.setConnectTimeoutInMS(connectTimeout);
        }

        if(defaultHeaders.size() == 0) {
            defaultHeaders.put("Content-Type", "application/json;charset=utf-8");
            defaultHeaders.put("Accept-Charset", "utf-8");
        }
    }

    private ILogger getLogger() {
        ILogger logger;
        if (loggerFactory != null) {
            logger = loggerFactory.getLogger("JsonClient");
        } else {
            logger = NullLogger.INSTANCE;
        }

        return logger;
    }

    public <T> JsonResponse<T> postRequest(JsonRequest<T> jsonRequest) {
        if (serviceUrl == null) throw new RuntimeException("JsonClient.ServiceUrl isn't set. Please set it before calling postRequest(JsonRequest<T> jsonRequest).");
        return postRequest(serviceUrl, jsonRequest);
    }

    public <T> JsonResponse<T> postRequest(String requestUrl, JsonRequest<T> jsonRequest) {
        // Only the request object is serialized; the response class is passed separately to
        // processHttpResponse.
        String requestAsJson = JsonSerializer.serialize(jsonRequest.getRequestObject());
        HttpResponse httpResponse = sendHttpRequest(requestUrl, requestAsJson, HttpRequestMethods.POST);
        JsonResponse<T> jsonResponse = processHttpResponse(httpResponse, jsonRequest.getResponseClass());
        return jsonResponse;
    }

    public <T> JsonResponse<T> sendGetRequest(JsonRequest<T> jsonRequest) {
        if (serviceUrl == null)
            throw new RuntimeException("JsonClient.ServiceUrl isn't set. Please set it before calling postRequest(JsonRequest<T> jsonRequest).");
        return sendGetRequest(serviceUrl, jsonRequest);
    }

    public <T> JsonResponse<T> sendGetRequest(String requestUrl, JsonRequest<T> jsonRequest) {
        // GET sends a null body, so only the response class of jsonRequest is used.
        HttpResponse httpResponse = sendHttpRequest(requestUrl, null, HttpRequestMethods.GET);
        JsonResponse<T> jsonResponse = processHttpResponse(httpResponse, jsonRequest.getResponseClass());
        return jsonResponse;
    }

    /**
     * Debug friendly view
     */
    @Override
    public String toString() {
        return "JsonClient {" +
                "\n\tlog:" + log +
                ", \n\tconnectTimeout:" + connectTimeout +
                ", \n\treadTimeout:" + readTimeout +
                ", \n\thttpClient:" + httpClient +
                ", \n\tserviceUrl:" + this.getServiceUrl() +
                ", \n\tdefaultHeaders:" + defaultHeaders +
                "\n}";
    }

    //
    // =========================================================================
    //  Getters and Setters
    // 

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public Map<String, String> getDefaultHeaders() {
        return defaultHeaders;
    }

    public void setDefaultHeaders(Map<String, String> defaultHeaders) {
        this.defaultHeaders = defaultHeaders;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public void setConnectTimeout(int value)
    {
        this.connectTimeout = value;
        // Also pushes the value to a client that already exists, so a change made after init()
        // reaches it at once.
        if(httpClient != null) {
            httpClient.setConnectTimeoutInMS(connectTimeout);
        }
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public ILogFactory getLoggerFactory() {
        return loggerFactory;
    }

    public void setLoggerFactory(ILogFactory loggerFactory) {
        this.loggerFactory = loggerFactory;
    }

    //
    // =========================================================================
    //  Support methods
    // 

    protected HttpResponse sendHttpRequest(String requestUrl, String json, HttpRequestMethods requestMethod) {

        log.debug("Sending request to: '{}'. Request: '{}'", requestUrl, json);

        HttpRequest request = new HttpRequest();
        request.setHttpHeaders(defaultHeaders);
        request.setRequestBody(json);
        request.setUrl(requestUrl);
        request.setRequestMethod(requestMethod);
        request.setToken(token);

        // These flags only ever switch the request options on; when a flag is false, the request
        // keeps whatever default HttpRequest gives it.
        if(compressRequests) {
            request.setCompressRequestBody(true);
        }

        if(useProxy) {
            request.setUseProxy(true);
        }

        HttpResponse response =  httpClient.sendRequest(request);

        log.debug("Got response: '" + response + "'.");

        return response;
    }

    private <T> JsonResponse<T> processHttpResponse(HttpResponse httpResponse, Class<T> responseClass) {
        JsonResponse<T> jsonResponse = new JsonResponse<>();
        // The whole body is read into a string before the status is checked, so an error body can
        // go into the exception message.
        String jsonOrServerError = StreamUtils.toString(httpResponse.getResponseStream());

        log.debug("processHttpResponse. jsonOrServerError: '{}'", jsonOrServerError);

        if (httpResponse.isStatusCodeOk()) {

            // A success reply with an empty body or an empty JSON object gives a JsonResponse
            // whose response object is null. For example, a reply of {} yields null rather than an
            // empty instance.
            if (jsonOrServerError.equals("") || jsonOrServerError.equals("{}")) {
                jsonResponse.setResponseObject(null);
                return jsonResponse;
            }

            try {
                T responseObject = JsonSerializer.deserialize(jsonOrServerError, responseClass);
                jsonResponse.setResponseObject(responseObject);
                return jsonResponse;
            } catch (Exception e) {
                log.error("Error while deserializing json response. Response: '{}'. Error: ", jsonOrServerError, e);
                throw new RuntimeException("Error while deserializing json response: " + jsonOrServerError, e);
            }
        }

        // Any status for which isStatusCodeOk() is false ends here, with the status code and body
        // in the message.
        throw new RuntimeException("Server returned a status code different than 2XX. Status code:" + httpResponse.getStatusCode() + ", Response body: '" + jsonOrServerError + "'");
    }

    public void setCompressRequests(boolean compressRequests) {
        this.compressRequests = compressRequests;
    }

    public boolean getCompressRequests() {
        return compressRequests;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

}
