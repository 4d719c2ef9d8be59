/*
 * Stamps outgoing requests with the current test identifier from the StateTracker, under the
 * configured header name. Requests are skipped when they have no underlying object, when they ask
 * to be ignored, or when their URL contains the configured server. No header is added when the
 * identifier is null or empty. Exceptions are logged and recorded in the ErrorsManager, and they
 * are not rethrown.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.core.StateTracker;

public class OutgoingColorHandler {
		
	private static Logger LOG = LogFactory.getLogger(OutgoingColorHandler.class);
	
	private String velradexHeaderName;
	private ConfigurationData config;
	private StateTracker stateTracker;
	private ErrorsManager errorsManager;
	
	public OutgoingColorHandler(String velradexHeaderName, ConfigurationData config, StateTracker stateTracker, ErrorsManager errorsManager) {		
		this.velradexHeaderName = velradexHeaderName;
		this.config = config;
		this.stateTracker = stateTracker;
		this.errorsManager = errorsManager;
	}
	
	public void handleRequest(IOutgoingRequest outgoingRequest) {
		try {
			
			if (!outgoingRequest.hasRequest()) {
				LOG.debug("handleRequest - current request is 'null'; ignoring request type: '{}'", outgoingRequest.getName());
				return;
			}
			
			if (outgoingRequest.shouldIgnoreRequest()) {
				LOG.debug("handleRequest - shouldIgnoreRequest is true; ignoring request type: '{}'", outgoingRequest.getName());
				return;
			}
						
			final String targetUrl = outgoingRequest.getUrl();
			// do not color requests directed to this agent's server
			if( targetUrl.contains(config.getServer() )) return;

			LOG.debug("handleRequest - start handling request:'{}'", outgoingRequest.getName());

			String testIdentifier = stateTracker.getCurrentTestIdentifier();		
						
			// Null and empty identifiers are treated the same, so the request goes out with no
			// header.
			if ((testIdentifier != null) && (testIdentifier.length() > 0)) {
				LOG.info("handleRequest - outgoing color set to testId:'{}', request type:'{}'.", testIdentifier, outgoingRequest.getName());
				outgoingRequest.setHeader(velradexHeaderName, testIdentifier);
			} else {				
				LOG.info("handleRequest - empty testId, outgoing color not set");
			}
			
			LOG.debug("handleRequest - end.");
			
		} catch (Exception e) {						
			LOG.error("Failed setting OutgoingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		}		
	}
}
