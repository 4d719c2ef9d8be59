/*
 * Sends log data to the server by wrapping it with the customer, app and optional lab id into a
 * request, then posting it to the log submission path. The target URL is built once in the
 * constructor from the configured server. Failures are logged and reported as false rather than
 * thrown.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class LogsServiceProxyHandler extends SLServiceProxy implements LogsServiceProxy {

	private static final Logger LOG = LogFactory.getLogger(LogsServiceProxyHandler.class);

	public static final String LOG_SUBMISSION_URL = "/v2/logsubmission/";
	private String url;

	public LogsServiceProxyHandler(SLAgentConfiguration configuration) {
		super(configuration.getToken(), configuration.getServer(), configuration.getProxy(), true);
		url = getServer() + LOG_SUBMISSION_URL;
	}

	/**
	 * Delegates to the four-argument form with a null lab id.
	 */
	@Override
	public boolean sendLogs(String customerId, String appName, LogData log) {
		return sendLogs(customerId, appName, null, log);
	}

	@Override
	public boolean sendLogs(String customerId, String appName, String labId, LogData log) {
		return submittLogs(new SubmitLogsRequest(customerId, appName, labId, log));
	}

	protected boolean submittLogs(SubmitLogsRequest request) {
		try {
			LOG.info("Submitting logs");
			// The response body is discarded; whether the post throws alone decides the result.
			getHttpClient().sendPostRequest(url, request, Void.class);
			LOG.info("Done submitting logs.");
			return true;
		} catch (Exception e) {
			LOG.error("Failed while trying to submit logs. Error:", e);
			return false;
		}
	}

	@Override
	public String getTag() {
		return "LS";
	}

}
