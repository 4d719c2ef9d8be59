/*
 * Sends a test identifier to one participant over HTTP. notifyParticipant turns the participant's
 * free-form data map into an HttpData holder, builds an SLHttpRequest from it with the identifier
 * added as the x-sl-testid header, sends it without a proxy, and logs the outcome by status code.
 * Keys in the data map match regardless of case, and timeouts fall back to defaults when they are
 * missing or malformed.
 */
package io.velradex.onpremise.agents.testlistener.instrument.notifiers;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.HttpRequestMethod;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.http.client.CustomHttpConnection;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.config.ParticipantInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class HttpTestParticipantsNotifier implements ITestParticipantsNotifier {

    private static Logger LOG = LogFactory.getLogger(HttpTestParticipantsNotifier.class);
    /**
     * Every request this notifier sends uses this one connection; the factory gives each notifier
     * a new connection.
     */
    private CustomHttpConnection httpConnection = null;

    public HttpTestParticipantsNotifier(CustomHttpConnection httpConnection) {
        this.httpConnection = httpConnection;
    }

    @Override
    public void notifyParticipant(ParticipantInfo participant, String testId) {
        HttpData httpData = parseData(participant.getData());
        SLHttpRequest request = createRequest(httpData, testId);
        LOG.info("[TO TP] - Sending color to test participant: {}", participant);
        SLHttpResult<Void> response = new SLHttpResult<>();
        response = httpConnection.sendRequest(request, ProxyInfo.NO_PROXY, response);
        // Any status of 400 or above, such as 404 or 500, is logged as a failure. Lower codes,
        // including 3xx, are logged as done.
        if (response.getStatusCode() >= 400) {
            LOG.error("[FROM TP] - Failed sending color. Response returned with status code: {}, response: {}", response.getStatusCode(), response);
        }
        else {
            LOG.info("[FROM TP] - done sending color");
        }

    }

    private SLHttpRequest createRequest(HttpData httpData, String testId) {
        SLHttpRequest request = new SLHttpRequest();

        request.setRequestBody(httpData.body);
        request.setHttpHeaders(prepareHeaders(httpData.headers, testId));
        request.setUrl(httpData.url);
        request.setRequestMethod(httpData.method);
        request.setReadTimeout(httpData.readTimeoutInMS);
        request.setConnectTimeout(httpData.connectTimeoutInMS);

        return request;
    }

    private Map<String, String> prepareHeaders(Map<String, String> inputHeaders, String testId) {
        // When a map is supplied, defaults and the test id are written into the map taken from the
        // data, not into a copy. Only a missing map is replaced by a new HashMap.
        Map<String, String> headers = inputHeaders;
        if (headers == null) {
            headers = new HashMap<>();
        }
        // Defaults only fill gaps: a Content-Type or Accept-Charset already present is kept unless
        // it is null or empty.
        if (StringUtils.isNullOrEmpty(headers.get("Content-Type"))) {
            headers.put("Content-Type", "text/plain");
        }
        if (StringUtils.isNullOrEmpty(headers.get("Accept-Charset"))) {
            headers.put("Accept-Charset", "utf-8");
        }

        // Set after the defaults and without a check, so an existing x-sl-testid entry with the
        // same spelling is overwritten.
        headers.put("x-sl-testid", testId);

        return headers;
    }

    private HttpData parseData(Map<String, Object> data) {

        // The case-insensitive copy lets keys such as URL, Url or READTIMEOUTINMS match. If the
        // data holds two keys that differ only in case, whichever putAll copies last wins.
        Map<String, Object> loweredCaseData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        loweredCaseData.putAll(data);
        HttpData httpData = new HttpData();

        httpData.url = (String) loweredCaseData.get("url");
        // These casts throw ClassCastException when a value has another type, and that exception
        // propagates out of notifyParticipant.
        httpData.headers = (Map<String, String>) loweredCaseData.get("headers");
        httpData.method = parseRequestMethod((String)loweredCaseData.get("method"));
        httpData.body = (String) loweredCaseData.get("body");
        // The defaults are 20000 ms for the read timeout and 10000 ms for the connect timeout.
        httpData.readTimeoutInMS = parseInteger(loweredCaseData.get("readTimeoutInMS"), 20000, "readTimeoutInMS");
        httpData.connectTimeoutInMS = parseInteger(loweredCaseData.get("connectTimeoutInMS"), 10000, "connectTimeoutInMS");

        return httpData;
    }

    /**
     * Matching ignores case, so POST or Get work. Anything else, including null, gives a warning
     * and a null method.
     */
    private HttpRequestMethod parseRequestMethod(String method) {
        if ("post".equalsIgnoreCase(method)) {
            return HttpRequestMethod.POST;
        }
        else if ("get".equalsIgnoreCase(method)) {
            return HttpRequestMethod.GET;
        }
        else if ("head".equalsIgnoreCase(method)){
            return HttpRequestMethod.HEAD;
        }

        LOG.warn("Invalid http method. Current value: '{}'. Allowed methods are 'post' or 'get'.", method);
        return null;
    }

    /**
     * Integer values pass through and numeric strings are parsed, so "5000" gives 5000. Anything
     * else, such as null, "5s" or a Double 5000.0, ends in the catch and returns the default after
     * the error is recorded.
     */
    private Integer parseInteger(Object object, Integer defultValue, String fieldName) {
        if (object instanceof Integer) {
            return (Integer)object;
        }
        try {
            return Integer.parseInt((String) object);
        } catch (Exception e) {
            LOG.error("Invalid Integer for field '{}'. Setting default value.", fieldName);
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return defultValue;
        }
    }

    private class HttpData {
        Map<String, String> headers;
        String url;
        HttpRequestMethod method;
        String body;
        Integer readTimeoutInMS;
        Integer connectTimeoutInMS;
    }
}
