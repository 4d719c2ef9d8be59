/*
 * Turns a participant's data map into an HTTP request and sends it, which reports the new test
 * identifier to that participant. notifyParticipant drives the flow: parseData reads the url,
 * headers, method, body and two timeouts into an HttpData holder. createRequest copies them onto
 * an HttpRequest, with headers completed by prepareHeaders, and the shared HttpClient sends it.
 * Error statuses are only logged, while exceptions from parsing or sending reach the caller.
 */
package io.velradex.onpremise.agents.java.agent.core.notifiers;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.HttpClient;
import io.velradex.onpremise.agents.commons.services.HttpRequest;
import io.velradex.onpremise.agents.commons.services.HttpRequestMethods;
import io.velradex.onpremise.agents.commons.services.HttpResponse;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpTestParticipantsNotifier implements ITestParticipantsNotifier {

    private HttpClient httpClient = null;
    private ILogger log;

    public HttpTestParticipantsNotifier(ILogger log, HttpClient httpClient) {
        this.log = log;
        this.httpClient = httpClient;
    }

    @Override
    public void notifyParticipant(ParticipantInfo participant, String testId) {

        HttpData httpData = parseData(participant.getData());
        HttpRequest request = createRequest(httpData, testId);

        log.info("[TO TP] - Sending color to test participant: {}", participant);
        HttpResponse response = httpClient.sendRequest(request);

        // Any status of 400 or above counts as a failure, but it is only logged, and the method
        // returns normally either way.
        if (response.getStatusCode() >= 400)
        {
            log.error("[FROM TP] - Failed sending color. Response returned with status code: {}, response: {}",response.getStatusCode(),response);
        }
        else
        {
            log.info("[FROM TP] - done sending color");
        }

    }



    private HttpRequest createRequest(HttpData httpData, String testId) {

        HttpRequest request = new HttpRequest();

        request.setRequestBody(httpData.body);
        request.setHttpHeaders(prepareHeaders(httpData.headers, testId));
        request.setUrl(httpData.url);
        request.setRequestMethod(httpData.method);
        request.setReadTimeout(httpData.readTimeoutInMS);
        request.setConnectTimeout(httpData.connectTimeoutInMS);

        return request;
    }

    // prepare headers for the request
    // 1. attempt to read Content-Type and Accept-Charset headers. If null, add defaults.
    private Map<String,String> prepareHeaders(Map<String,String> inputHeaders, String testId)
    {
        // A supplied map is updated in place, not copied, so the defaults and the test id are
        // written into the caller's map.
        Map<String,String> headers = inputHeaders;

        // create headers map if doesn't exist.
        if(headers == null)
            headers = new HashMap<String,String>();

        if (StringUtils.isNullOrEmpty(headers.get("Content-Type")))
            headers.put("Content-Type", "text/plain");

        if (StringUtils.isNullOrEmpty(headers.get("Accept-Charset")))
            headers.put("Accept-Charset", "utf-8");

        // Written last, so it replaces any header the participant already set under the same key.
        headers.put(SL_HTTP_HEADER, testId);

        return headers;

    }

    private HttpData parseData(Map<String, Object> data) {
        // Convert map to case insensitive map
        Map<String, Object> loweredCaseData = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        // The copy into a case-insensitive TreeMap makes every lookup below ignore key case, so
        // 'Method' or 'METHOD' both find the method; a null data map makes putAll throw.
        loweredCaseData.putAll(data);

        HttpData httpData = new HttpData();
        httpData.url = (String) loweredCaseData.get("url");
        httpData.headers = (Map<String, String>) loweredCaseData.get("headers");
        httpData.method = parseRequestMethod((String) loweredCaseData.get("method"));
        httpData.body = (String)loweredCaseData.get("body");

        // Timeouts fall back to 20000 ms for reading and 10000 ms for connecting when they are
        // missing or can't be parsed.
        httpData.readTimeoutInMS =  parseInteger(loweredCaseData.get("readTimeoutInMS"), 20000, "readTimeoutInMS");
        httpData.connectTimeoutInMS =  parseInteger(loweredCaseData.get("connectTimeoutInMS"), 10000, "connectTimeoutInMS");

        return httpData;
    }

    /**
     * Accepts post, get and head in any case; any other value, including null, logs a warning and
     * returns null, which createRequest sets as the request method.
     */
    private HttpRequestMethods parseRequestMethod(String method) {
        if ("post".equalsIgnoreCase(method))
            return HttpRequestMethods.POST;

        if ("get".equalsIgnoreCase(method))
            return HttpRequestMethods.GET;

        if ("head".equalsIgnoreCase(method))
            return HttpRequestMethods.HEAD;

        log.warning("Invalid http method. Current value: '{}'. Allowed methods are 'post' or 'get'.", method);
        return null;
    }

    /**
     * An Integer is returned as is and a String is parsed, so 15000 and "15000" both give 15000;
     * null, other types or text like "15s" throw, and the exception is logged, recorded with
     * ErrorsManager and replaced by the default.
     */
    private Integer parseInteger(Object object, Integer defultValue, String fieldName)
    {
        if (object instanceof Integer)
            return (Integer)object;

        try
        {
            return Integer.parseInt((String)object);

        }
        catch(Exception e)
        {
            log.error("Invalid Integer for field '{}'. Setting default value.", fieldName);
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return defultValue;
        }
    }

    /**
     * Plain holder that carries the parsed values from parseData to createRequest.
     */
    private class HttpData {
        Map<String, String> headers;
        String url;
        HttpRequestMethods method;
        String body;
        Integer readTimeoutInMS;
        Integer connectTimeoutInMS;
    }
}
