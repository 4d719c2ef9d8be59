/*
 * Turns a participant's loosely typed data map into an HTTP request and sends it with the current
 * test id as a header. notifyParticipant calls parseData to pull url, headers, method and body out
 * of the map. It then calls createRequest, which builds the request and uses prepareHeaders to
 * fill in defaults and the test id. The request goes out with no proxy, and the status code
 * decides whether a failure or a success is logged. Nothing in notifyParticipant catches
 * exceptions, so a bad cast reaches the caller.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpCustomRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.CustomHttpConnection;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.agent.core.entities.ParticipantInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpTestParticipantsNotifier implements ITestParticipantsNotifier {

    private static Logger LOG = LogFactory.getLogger(HttpTestParticipantsNotifier.class);

    private CustomHttpConnection httpConnection = null;

    public HttpTestParticipantsNotifier(CustomHttpConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    @Override
    public void notifyParticipant(ParticipantInfo participant, String testId) {
        HttpData httpData = parseData(participant.getData());
        SLHttpCustomRequest request = createRequest(httpData, testId);

        LOG.info("[TO TP] - Sending color to test participant: {}", participant);

        SLHttpResult<Void> response = new SLHttpResult<>();
        // The result object is passed in, and the call's return value replaces it, so the status
        // is read from whatever sendRequest returns. Any status of 400 or above counts as failure:
        // 404 logs an error, while 200 or 302 logs success.
        response = httpConnection.sendRequest(request, ProxyInfo.NO_PROXY, response);

        if (response.getStatusCode() >= 400) {
            LOG.error("[FROM TP] - Failed sending color. Response returned with status code: {}, response: {}",
                    response.getStatusCode(), response);
        } else {
            LOG.info("[FROM TP] - done sending color");
        }
    }

    private SLHttpCustomRequest createRequest(HttpData httpData, String testId) {
        SLHttpCustomRequest request = new SLHttpCustomRequest();
        request.setRequestBody(httpData.body);

        Map<String, String> headers = prepareHeaders(httpData.headers, testId);
        request.setHttpHeaders(headers);

        request.setUrl(httpData.url);
        request.setRequestMethod(httpData.method);
        return request;
    }

    /**
     * When a headers map is supplied, it is filled in place rather than copied, so the defaults
     * and the test id stay in that same map after the call. A null map gets a fresh HashMap
     * instead.
     */
    private Map<String, String> prepareHeaders(Map<String, String> inputHeaders, String testId) {
        Map<String, String> headers = inputHeaders;
        if (headers == null) {
            headers = new HashMap<>();
        }

        // Default content type and charset when not provided.
        if (StringUtils.isNullOrEmpty(headers.get("Content-Type"))) {
            headers.put("Content-Type", "text/plain");
        }
        if (StringUtils.isNullOrEmpty(headers.get("Accept-Charset"))) {
            headers.put("Accept-Charset", "utf-8");
        }

        // mark the request with the current test id
        headers.put(SL_HTTP_HEADER, testId);
        return headers;
    }

    private HttpData parseData(Map<String, Object> data) {
        // Case-insensitive keys let 'URL', 'Url' and 'url' all match the lookups below, and keys
        // that differ only in case collapse into one entry. A null data map makes putAll throw.
        Map<String, Object> loweredCaseData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        loweredCaseData.putAll(data);
        HttpData httpData = new HttpData();

        httpData.url = ((String) loweredCaseData.get("url"));
        // This cast is unchecked, so a headers value that is not a map fails here with a
        // ClassCastException. Any missing key leaves its field null.
        httpData.headers = (Map<String, String>) loweredCaseData.get("headers");
        httpData.method = parseRequestMethod((String) loweredCaseData.get("method"));
        httpData.body = ((String) loweredCaseData.get("body"));

        return httpData;
    }


    private class HttpData {
        Map<String, String> headers;
        String url;
        SLHttpCustomRequest.HttpRequestMethod method;
        String body;
    }

    /**
     * The match ignores case, so 'Post' gives POST. Any other value, null included, logs a warning
     * and yields null.
     */
    private SLHttpCustomRequest.HttpRequestMethod parseRequestMethod(String method) {
        if ("post".equalsIgnoreCase(method)) {
            return SLHttpCustomRequest.HttpRequestMethod.POST;
        }

        if ("get".equalsIgnoreCase(method)) {
            return SLHttpCustomRequest.HttpRequestMethod.GET;
        }

        if ("head".equalsIgnoreCase(method)) {
            return SLHttpCustomRequest.HttpRequestMethod.HEAD;
        }

        LOG.warn("Invalid http method. Current value: '{}'. Allowed methods are 'post' or 'get'.", method);
        return null;
    }

    private Integer parseInteger(Object object, Integer defultValue, String fieldName) {
        if (object instanceof Integer) {
            return (Integer) object;
        }
        try {
            return Integer.parseInt((String) object);
        } catch (Exception e) {
            LOG.error("Invalid Integer for field '{}'. Setting default value.", fieldName);
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return defultValue;
        }
    }
}
