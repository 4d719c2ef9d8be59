/*
 * Sends build session data to a server and fetches it back by id, over HTTP with a bearer token
 * and an optional proxy. Each public method builds a URL under v2/agents/buildsession and hands it
 * to a private retry loop. The loop makes up to a configured number of attempts with a fixed pause
 * between them. When the attempts run out, the loop throws a RuntimeException, which the public
 * methods catch and print through the message helper before returning null. The attempt count and
 * the pause come from system properties read on each call, falling back to five attempts and five
 * seconds.
 */
package io.velradex.onpremise.agents.commons.proxies;

import io.velradex.onpremise.agents.commons.JsonSerializer;
import io.velradex.onpremise.agents.commons.UrlBuilder;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.io.StreamUtils;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.commons.services.ApacheJsonClient;
import io.velradex.onpremise.agents.commons.services.HttpResponse;
import io.velradex.onpremise.agents.commons.services.JsonResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

public class BuildSessionIdProxy {

    private UserMessageHelper userMessageHelper;
    private ApacheHttpClient apacheHttpClient;
    /**
     * Receives the per-attempt request and response traces, while userMessageHelper gets the final
     * success or error messages.
     */
    private ILogger logger;

    public BuildSessionIdProxy(ApacheHttpClient apacheHttpClient, UserMessageHelper userMessageHelper, ILogger logger) {
        this.apacheHttpClient= apacheHttpClient;
        this.userMessageHelper = userMessageHelper;
        this.logger = logger;
    }

    /**
     * Returns the server's reply together with its status code. Any reply that arrives and
     * deserializes is returned whatever its status. The result is null when the URL cannot be
     * built or every attempt fails.
     */
    public JsonResponse<String> sendBuildSessionData(BuildSessionData buildSessionData, String token, String server, String proxy) {
        String resolvedUrl;
        try {
            UrlBuilder urlBuilder = new UrlBuilder();
            resolvedUrl = urlBuilder.withHost(server).withPath("v2", "agents",  "buildsession").toString();
        } catch ( MalformedURLException e) {
            userMessageHelper.printError("Unable to create url to send build session data. Error:", e);
            // This return happens before any request is sent, so a bad server value uses up no
            // retries.
            return null;
        }

        try {
            // doPost signals exhausted retries with a RuntimeException, which this catch also
            // handles, so null is returned instead.
            return doPost(resolvedUrl, proxy, token, buildSessionData);
        } catch (IOException | RuntimeException e) {
            userMessageHelper.printError("Failed to send build session data to server. Error:", e);
            return null;
        }
    }

    /**
     * Returns the deserialized data only for status 200. Any other status, running out of retries
     * or a parse failure leaves null, after an error is printed.
     */
    public BuildSessionData getBuildSessionDataByBuildSessionId(String buildSessionId, String token, String server, String proxy) {
        BuildSessionData configurationData = null;
        try {
            UrlBuilder urlBuilder = new UrlBuilder();
            String resolvedUrl = urlBuilder.withHost(server).withPath("v2", "agents",  "buildsession", buildSessionId).toString();
            HttpResponse httpResponse = doGet(resolvedUrl, proxy, token);
            // doGet has already buffered the body and rewound its stream, so this second read sees
            // the full text again.
            String jsonOrServerError = StreamUtils.toString(httpResponse.getByteArrayInputStream());

            if (httpResponse.getStatusCode() == 200) {
                userMessageHelper.println("Request to get configuration data returned: " + jsonOrServerError);
                configurationData = JsonSerializer.deserialize(jsonOrServerError, BuildSessionData.class);
            } else {
                userMessageHelper.printError("Unable to get configuration for build session id '" + buildSessionId + "'. " +
                        "Request returned with status code '" + httpResponse.getStatusCode() + "' and message '" + jsonOrServerError + "'");
            }

        } catch (Exception e) {
            userMessageHelper.printError("Failed to get configuration from server. Error:", e);
        }
        return configurationData;
    }

    /**
     * The first attempt goes out at once, and each later attempt waits delay milliseconds first.
     * With the defaults of 5 attempts and 5000 ms, that is at most 5 posts and 4 sleeps, or 20
     * seconds of waiting in all. A maxAttempts of 0 or less still makes one attempt, because the
     * limit is checked after it.
     */
    private JsonResponse<String> doPost(String resolvedUrl, String proxy, String token, BuildSessionData configurationData) throws IOException {

        int currentAttempt = 1;
        int maxAttempts = getMaxAttempts();
        int delay =  getDelay();

        Exception lastError = null;

        while (true) {
            try {
                if (currentAttempt > 1) {
                    sleep(delay);
                }
                logger.info("[To BSS] - attempt '#{}' out of '{}'. Request: {}", currentAttempt, maxAttempts, configurationData.toString());
                // A new JSON client is built for each attempt, but every one of them uses the
                // single ApacheHttpClient given to the constructor.
                ApacheJsonClient apacheJsonClient = new ApacheJsonClient(apacheHttpClient);
                JsonResponse<String> jsonResponse = apacheJsonClient.postObjectAsJson(resolvedUrl, proxy, token, configurationData, String.class);
                logger.info("[From BSS] - {}", jsonResponse.getResponseObject());
                return jsonResponse;


            } catch (Exception e) {
                // Any exception, including a failure to deserialize the reply, counts as a failed
                // attempt; only the last one is kept as the cause.
                logger.error("[From BSS] - Failed to send request. Error: ", e);
                lastError = e;
            }

            // This is a pre-increment: after attempt 5 with maxAttempts 5, currentAttempt becomes
            // 6 and the loop throws.
            if (++currentAttempt > maxAttempts) {
                throw new RuntimeException("Failed to post build session configuration data to server. Last error:", lastError);
            }
        }
    }

    /**
     * Uses the same retry schedule as doPost. Any HTTP status that arrives without an exception
     * ends the loop, so checking the status is left to the caller.
     */
    private HttpResponse doGet(String resolvedUrl, String proxy, String token) {

        int currentAttempt = 1;
        int maxAttempts = getMaxAttempts();
        int delay =  getDelay();

        Exception lastError = null;

        while (true) {
            try {
                if (currentAttempt > 1) {
                    sleep(delay);
                }

                logger.info("[To BSS] - attempt '#{}' out of '{}'. Request: {}", currentAttempt, maxAttempts, resolvedUrl);
                HttpResponse httpResponse = apacheHttpClient.getJson(resolvedUrl, proxy, token);
                // The body is swapped for a byte-array copy so that it can be logged here and then
                // read again by the caller.
                httpResponse = updateResponseByteArray(httpResponse);
                String jsonOrServerError = StreamUtils.toString(httpResponse.getByteArrayInputStream());
                // Moves the byte-array stream back to its start after logging has read it to the
                // end; without this the caller would read an empty body.
                httpResponse.getByteArrayInputStream().reset();
                logger.info("[From BSS] - {}", jsonOrServerError);

                return httpResponse;


            } catch (Exception e) {
                logger.error("[From BSS] - Failed to send request. Error: ", e);
                lastError = e;
            }

            if (++currentAttempt > maxAttempts) {
                throw new RuntimeException("Failed to get build session configuration from server. Last error:", lastError);
            }
        }
    }

    /**
     * Replaces the response's byte-array stream with one that StreamUtils builds from the response
     * stream, and returns the same object it was given.
     */
    private HttpResponse updateResponseByteArray(HttpResponse httpResponse) throws IOException {
        InputStream responseStream = httpResponse.getResponseStream();
        ByteArrayInputStream bis = StreamUtils.toByteArrayInputStream(responseStream);
        httpResponse.setByteArrayInputStream(bis);
        return httpResponse;
    }

    /**
     * Defaults used when the matching system property is unset or is not an integer; DELAY is in
     * milliseconds.
     */
    private final int MAX_ATTEMPTS = 5;
    private final int DELAY = 5000;

    /**
     * Reads sl.buildMapping.maxAttempts on every call. Integer.valueOf throws
     * NumberFormatException on null or on text such as "five", and in either case the result is 5.
     * Any value that parses, including zero or a negative number, is returned unchanged.
     */
    private int getMaxAttempts() {
        String maxAttempts = System.getProperty("sl.buildMapping.maxAttempts");
        try {
            Integer value =  Integer.valueOf(maxAttempts);
            return value;
        } catch (Exception e) {
            return MAX_ATTEMPTS;
        }
    }

    /**
     * Reads sl.buildMapping.delay in the same way, falling back to 5000 ms.
     */
    private int getDelay() {
        String delay = System.getProperty("sl.buildMapping.delay");
        try {
            Integer value = Integer.valueOf(delay);
            return value;
        } catch (Exception e) {
            return DELAY;
        }
    }

    /**
     * An InterruptedException is only logged, so the caller's loop goes on to its next attempt
     * without the full pause.
     */
    private void sleep(int duration) {
        try {
            logger.info("Sleeping for {} milliseconds.", duration);
            Thread.sleep(duration);
        }catch (InterruptedException e) {
            logger.error("Failed to sleep due to an error. Error:", e);
        }
    }
}
