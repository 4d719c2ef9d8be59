/*
 * Reads the test identifier from an incoming request and stores it in the agent's StateTracker.
 * The value comes from the configured header, or from a cookie of that name when the header is
 * absent. Requests with no underlying object or with null headers are skipped. Any failure is
 * logged and recorded in the ErrorsManager, and it is not rethrown.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.core.StateTracker;

import java.util.Map;

public class IncomingColorHandler 
{	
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
			// A wrapper with no underlying request is ignored before its headers are read.
			if (!incomingRequest.hasRequest()) {
				LOG.warn("handleRequest - Current request is 'null'. Ignoring request. Request name:{}", incomingRequest.getName());
				return;
			}
			
			Map<String, String> headers = incomingRequest.getHeaders();
			if (headers == null) {
				LOG.info("handleRequest - Current request has 'null' http headers. Request name:{}", incomingRequest.getName());
				return;
			}
			
			LOG.info("{} request name:{}, headers size:{}", PRINT_MARKER, incomingRequest.getName(), headers.size());
			// Logs every header name and value at debug level.
			LOG.debug(toStringHeaders(headers));
			
			String testIdentifier = null;
			
			// An exact header match ends the loop, while a cookie match does not, so the header
			// wins in either order. For example, with {Cookie: ..., x-sl-testid: t1}, the result
			// is t1 whether the cookie entry comes first and is overwritten, or comes after the
			// break and is never read.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				
				String headerName = header.getKey();
				
				if (velradexHeaderName.equalsIgnoreCase(headerName)) {
					testIdentifier = header.getValue();
					break;
				} else if (COOKIE_HEADER_NAME.equalsIgnoreCase(headerName)) {
					// Logs that a cookie header was found, without its value.
					LOG.info("handleRequest - Found a '{}' header.", headerName);
					testIdentifier = CookiesParser.extractTestIdentifier(velradexHeaderName, header.getValue());
				}
			}			
			
			// A null identifier leaves the tracker's current value unchanged.
			if (testIdentifier != null) {
				
				LOG.info("handleRequest - Found the following testIdentifier in the request: '{}'", testIdentifier);
				
				StateTracker stateTracker = AgentManager.getInstance().getStateTracker();		
				// Stored as the current test identifier, which OutgoingColorHandler reads back
				// when it colors outgoing calls.
				stateTracker.setCurrentTestIdentifier(testIdentifier);
				
				return;
			}
							
			LOG.info("handleRequest - Couldn't find the '{}' http header or its value was 'null'.", velradexHeaderName);
			
		} catch (Exception e) {
			LOG.error("handleRequest - Failed setting IncomingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		} 	
	}

	/**
	 * Builds a single line such as "printAllHeaders - headers:[a->1, b->2]".
	 */
	private static String toStringHeaders(Map<String, String> headers) {
		StringBuffer buf = new StringBuffer(PRINT_MARKER).append("headers:[");
		
		int loopCtr = 0;
		for (Map.Entry<String, String> header : headers.entrySet()) {
			
			// Adds the separator before each entry except the first.
			if (++loopCtr > 1) {
				buf.append(", ");
			}
			
			buf.append(String.format("%s->%s", header.getKey(), header.getValue()));			
		}
		
		buf.append("]");
		return buf.toString();
	}
}
