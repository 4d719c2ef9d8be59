/*
 * Turns on debug logging for the HTTP client when the sl.httpDebugLog system property is
 * non-empty, passing that value to the log manager.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class HttpClientLogging {

    public static void configureLogsDebug() {
        Logger LOG = LogFactory.getLogger(HttpClientLogging.class);

        String httpClientRootLog;
        httpClientRootLog = System.getProperty("sl.httpDebugLog");
        // Failures from the log manager are logged at info level and swallowed, so execution
        // continues without debug logs.
        try {
            if (StringUtils.isNotEmpty(httpClientRootLog)) {
                LogFactory.getLogManager().httpLogsDebugOn(httpClientRootLog);
                LOG.info("http client debug logs is on");
            }
        } catch (Exception e) {
            LOG.info("Failed to set log level for http client logs");
        }
    }
}
