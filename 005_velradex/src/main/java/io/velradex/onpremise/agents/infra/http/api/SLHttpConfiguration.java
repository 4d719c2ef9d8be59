package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.constants.SLProperties;

/** The http settings, read from the sl.* system properties at each call. */
public final class SLHttpConfiguration {

    // the defaults the earlier http client carried as its own fields
    public static final int DEFAULT_MAX_ATTEMPTS = 5;
    /**
     * Milliseconds between two attempts.
     */
    public static final int DEFAULT_ATTEMPT_INTERVAL_MSEC = 5000;
    /**
     * 120 * 1000 = 120000 ms, two minutes to connect.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT_MSEC = 120 * 1000;
    /**
     * 10 * 1000 = 10000 ms to wait for data once connected.
     */
    public static final int DEFAULT_READ_TIMEOUT_MSEC = 10 * 1000;
    public static final int DEFAULT_PRINTABLE_BODY_SIZE = 1024;
    /** The root of the (relocated) apache client's loggers, set to debug when sl.httpDebugLog is true. */
    public static final String HTTP_CLIENT_ROOT_LOG = "io.velradex.dependencies.org.apache.hc.client5.http";

    private SLHttpConfiguration() {
    }

    /**
     * Every getter reads its property at call time, so a property set later takes effect on the
     * next call; an unset property gives the default.
     */
    public static int getMaxAttempts() {
        return SystemPropertiesHelper.getIntProperty(SLProperties.Http.MAX_ATTEMPTS, DEFAULT_MAX_ATTEMPTS);
    }

    public static int getAttemptInterval() {
        return SystemPropertiesHelper.getIntProperty(SLProperties.Http.ATTEMPT_INTERVAL, DEFAULT_ATTEMPT_INTERVAL_MSEC);
    }

    public static int getConnectionTimeoutMsec() {
        return SystemPropertiesHelper.getIntProperty(SLProperties.Http.CONNECTION_TIMEOUT_MSEC, DEFAULT_CONNECTION_TIMEOUT_MSEC);
    }

    public static int getReadTimeoutMsec() {
        return SystemPropertiesHelper.getIntProperty(SLProperties.Http.READ_TIMEOUT_MSEC, DEFAULT_READ_TIMEOUT_MSEC);
    }

    public static int getPrintableBodySize() {
        return SystemPropertiesHelper.getIntProperty(SLProperties.Http.MAX_PRINT_BODY_SIZE, DEFAULT_PRINTABLE_BODY_SIZE);
    }

    /** The folder the request bodies are logged to; null when not set, and nothing is logged. */
    public static String getRequestLogsLocation() {
        // Null when the property is absent.
        return SystemPropertiesHelper.getStrPropertyIfExists(SLProperties.Http.REQUESTS_LOGS_LOCATION);
    }

    public static String getProxyServerHost() {
        // Null when absent; ProxyServerUrl then uses no proxy.
        return SystemPropertiesHelper.getStrPropertyIfExists(SLProperties.Http.PROXY_SERVER_HOST);
    }

    public static String getProxyServerPort() {
        return SystemPropertiesHelper.getStrPropertyIfExists(SLProperties.Http.PROXY_SERVER_PORT);
    }

    public static String getHttpClientRootLog() {
        // Null when the debug flag is off, so no logger is raised to debug.
        return SystemPropertiesHelper.getBoolProperty(SLProperties.Http.APACHE_CLIENT_DEBUG_LOG) ? HTTP_CLIENT_ROOT_LOG : null;
    }

    public static String asString() {
        // Covers only the retry and timeout values; the body size, proxy and logs folder are left
        // out.
        return String.format("maxAttempts=%s, attemptInterval=%s, connectionTimeoutMsec=%s, readTimeoutMsec=%s",
                getMaxAttempts(), getAttemptInterval(), getConnectionTimeoutMsec(), getReadTimeoutMsec());
    }
}
