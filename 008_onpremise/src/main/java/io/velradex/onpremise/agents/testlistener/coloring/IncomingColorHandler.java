/*
 * Reads a test identifier from an incoming request's headers and passes it to the test execution
 * controller as the current one. The headers are scanned once. A header matching the configured
 * name, ignoring case, wins and ends the scan. A Cookie header is parsed through CookiesParser,
 * but the scan keeps going, so a later dedicated header still overrides it. Any exception is
 * logged and stored in ErrorsManager instead of being thrown to the caller.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

import java.util.Map;
import java.util.Map.Entry;

/**
 * Sets the current test identifier (session color) from the incoming http color header or cookie.
 */
public class IncomingColorHandler {

    /**
     * Matched ignoring case, like the configured header name.
     */
    public static final String COOKIE_HEADER_NAME = "Cookie";
    private static final String PRINT_MARKER = "printAllHeaders - ";

	private static Logger LOG = LogFactory.getLogger(IncomingColorHandler.class);

	private String velradexHeaderName;
	private ErrorsManager errorsManager;


	public IncomingColorHandler(String velradexHeaderName, ErrorsManager errorsManager) {
		this.velradexHeaderName = velradexHeaderName;
		this.errorsManager = errorsManager;
	}

	public void handleRequest(IIncomingRequest incomingRequest) {
		try {
			if (!incomingRequest.hasRequest()) {
				LOG.warn("handleRequest - Current request is 'null'. Ignoring request. Request name:{}",
						incomingRequest.getName());
				return;
			}

			Map<String, String> headers = incomingRequest.getHeaders();
			if (headers == null) {
				LOG.info("handleRequest - Current request has 'null' http headers. Request name:{}",
						incomingRequest.getName());
				return;
			}

			LOG.info("{} request name:{}, headers size:{}",
					PRINT_MARKER, incomingRequest.getName(), headers.size());
			// The header string is built even when debug logging is off, because the argument is
			// evaluated before the call.
			LOG.debug(toStringHeaders(headers));

			String testIdentifier = null;

			for (Entry<String, String> header : headers.entrySet()) {
				String headerName = header.getKey();
				// A direct header ends the scan, so no later Cookie header can replace its value.
				if (velradexHeaderName.equalsIgnoreCase(headerName)) {
					testIdentifier = header.getValue();
					break;
				}
				if (COOKIE_HEADER_NAME.equalsIgnoreCase(headerName)) {
					LOG.info("handleRequest - Found a '{}' header.", headerName);
					// No break here: each later Cookie header replaces this result, and a
					// dedicated header found later replaces it too.
					testIdentifier = CookiesParser.extractTestIdentifier(velradexHeaderName, header.getValue());
				}
			}


			if (testIdentifier == null) {
				LOG.info("handleRequest - Couldn't find the '{}' http header or its value was 'null'.", velradexHeaderName);
				return;
			}

			LOG.info("handleRequest - Found the following testIdentifier in the request: '{}'", testIdentifier);
			// This is reached only with a non-null identifier; otherwise the current identifier is
			// left as it was.
			AgentManager.getTestExecutionController().setCurrentTestIdentifier(testIdentifier);
		}
		catch (Exception e) {
			LOG.error("handleRequest - Failed setting IncomingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		}
	}

	private static String toStringHeaders(Map<String, String> headers) {
		StringBuffer buf = new StringBuffer(PRINT_MARKER).append("headers:[");
		int loopCtr = 0;

		for (Entry<String, String> header : headers.entrySet()) {
			// The separator goes before every entry except the first. Example: {a=1, b=2} gives
			// "printAllHeaders - headers:[a->1, b->2]".
			if (++loopCtr > 1) {
				buf.append(", ");
			}
			buf.append(String.format("%s->%s", header.getKey(), header.getValue()));
		}
		buf.append("]");
		return buf.toString();
	}
}
