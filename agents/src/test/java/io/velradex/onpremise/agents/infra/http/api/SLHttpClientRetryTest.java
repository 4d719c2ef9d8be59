/*
 * Exercises the agent HTTP client's retry loop. sendRequestRetry receives the request and a
 * callback that performs one attempt, and the tests count attempts to see how each kind of failure
 * is handled. A recoverable failure is retried up to the attempt limit set in system properties
 * and then rethrown. A failure carrying a non-recoverable status ends after one attempt with its
 * result returned, and an Error ends the call at once. The Apache client test plugs in a fake
 * transport whose every send fails with a provider error, and counts the sends.
 */
package io.velradex.onpremise.agents.infra.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import io.velradex.dependencies.org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import io.velradex.dependencies.org.apache.hc.core5.http.ClassicHttpRequest;
import io.velradex.dependencies.org.apache.hc.core5.http.HttpHost;
import io.velradex.dependencies.org.apache.hc.core5.http.protocol.HttpContext;
import io.velradex.dependencies.org.apache.hc.core5.io.CloseMode;
import io.velradex.onpremise.agents.infra.http.client.HttpExceptions.SLHttpException;
import io.velradex.onpremise.agents.infra.http.client.SLApacheHttpClient;
import io.velradex.onpremise.agents.infra.http.client.SLCustomHttpClient;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SLHttpClientRetryTest {

    private final SLHttpClient client = new SLCustomHttpClient(null, ProxyInfo.NO_PROXY);
    /**
     * No test opens a connection to this address: attempts go to the callbacks below or to a fake
     * transport.
     */
    private final SLHttpRequest<String> request = new SLHttpRequest<>("TEST", "http://127.0.0.1:1/x", String.class);

    @Before
    public void fewQuickAttempts() {
        // Three attempts with an interval of 1 keep the retries quick; the first test asserts
        // exactly that count of 3.
        System.setProperty("sl.httpMaxAttempts", "3");
        System.setProperty("sl.httpAttemptInterval", "1");
    }

    @After
    public void clearProperties() {
        // System properties are JVM-wide, so they are cleared after each test.
        System.clearProperty("sl.httpMaxAttempts");
        System.clearProperty("sl.httpAttemptInterval");
    }

    @Test
    public void recoverableFailure_retriedUpToMaxAttempts_thenRethrown() {
        AtomicInteger attempts = new AtomicInteger();
        // With a 503 result attached, the failure is treated as recoverable and retried.
        SLHttpException failure = new SLHttpException("unavailable", result(503));
        try {
            client.sendRequestRetry(request, failing(attempts, failure));
            fail("expected the last failure");
        } catch (SLHttpException e) {
            // assertSame shows the very exception from the last attempt escapes, not a wrapper
            // around it.
            assertSame(failure, e);
        }
        assertEquals(3, attempts.get());
    }

    @Test
    public void notRecoverableStatus_oneAttempt_resultReturned() {
        AtomicInteger attempts = new AtomicInteger();
        SLHttpResult<String> unauthorized = result(401);

        // With a 401 result attached, the loop stops after the first attempt and returns that
        // result instead of throwing.
        SLHttpResult<String> result = client.sendRequestRetry(request, failing(attempts, new SLHttpException("no", unauthorized)));

        assertSame(unauthorized, result);
        assertEquals(1, attempts.get());
    }

    @Test
    public void fatalError_oneAttempt_thenSuccessAfterRetry() {
        AtomicInteger attempts = new AtomicInteger();
        try {
            client.sendRequestRetry(request, new SLHttpClient.RequestRetry<String>() {
                @Override
                public SLHttpResult<String> execute(SLHttpRequest<String> r) {
                    attempts.incrementAndGet();
                    // An Error stops the retries after one attempt and reaches the caller as an
                    // SLHttpException.
                    throw new OutOfMemoryError("fake");
                }
            });
            fail("expected the fatal error");
        } catch (SLHttpException e) {
            assertEquals(1, attempts.get());
        }

        // The second half shows ordinary retrying still works after that: the first attempt throws
        // a runtime exception (count 1 < 2) and the second returns ok (count 2).
        AtomicInteger second = new AtomicInteger();
        SLHttpResult<String> ok = result(200);
        SLHttpResult<String> result = client.sendRequestRetry(request, new SLHttpClient.RequestRetry<String>() {
            @Override
            public SLHttpResult<String> execute(SLHttpRequest<String> r) {
                if (second.incrementAndGet() < 2) {
                    throw new IllegalStateException("connection reset");
                }
                return ok;
            }
        });
        assertSame(ok, result);
        assertEquals(2, second.get());
    }

    @Test
    public void apacheClient_providerFailureOnEachSend_sentOnceMore_thenRethrown() {
        AtomicInteger sends = new AtomicInteger();
        SLApacheHttpClient apacheClient = new SLApacheHttpClient(null, ProxyInfo.NO_PROXY);
        // setHttpClient swaps the transport, and doExecute is where every send made by
        // sendGetRequest ends up.
        apacheClient.setHttpClient(new CloseableHttpClient() {
            @Override
            protected CloseableHttpResponse doExecute(HttpHost target, ClassicHttpRequest r, HttpContext context) throws IOException {
                if (sends.incrementAndGet() > 10) {
                    throw new IOException("connection reset"); // stops a resending that has no cap
                }
                IOException failure = new IOException("parameter object not a ECParameterSpec");
                // The stack trace gives this failure a top frame in a provider's key-pair
                // generator, the case in which the client sends once more before rethrowing.
                failure.setStackTrace(new StackTraceElement[]{new StackTraceElement("org.bouncycastle.jcajce.provider.asymmetric.ec.KeyPairGeneratorSpi", "initialize", null, 1)});
                throw failure;
            }

            @Override
            public void close() {
            }

            @Override
            public void close(CloseMode closeMode) {
            }
        });
        try {
            apacheClient.sendGetRequest(request);
            fail("expected the provider failure");
        } catch (SLHttpException e) {
            assertEquals("parameter object not a ECParameterSpec", e.getCause().getMessage());
        }
        // Two sends, the first plus one resend, so the cap of 10 in doExecute is never reached
        // here.
        assertEquals(2, sends.get());
    }

    /**
     * A bare result with only a status code, enough for the retry decision and for the identity
     * checks.
     */
    private static SLHttpResult<String> result(int statusCode) {
        SLHttpResult<String> result = new SLHttpResult<>();
        result.setStatusCode(statusCode);
        return result;
    }

    /**
     * Counts each attempt and throws the same exception object every time, so a test can check
     * which object escapes.
     */
    private static SLHttpClient.RequestRetry<String> failing(AtomicInteger attempts, SLHttpException failure) {
        return new SLHttpClient.RequestRetry<String>() {
            @Override
            public SLHttpResult<String> execute(SLHttpRequest<String> r) {
                attempts.incrementAndGet();
                throw failure;
            }
        };
    }
}
