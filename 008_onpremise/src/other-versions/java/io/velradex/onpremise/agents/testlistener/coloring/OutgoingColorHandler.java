/*
 * Stamps outgoing requests with the current test identifier under the configured header name.
 * Three kinds of request are skipped: ones with no underlying request, ones that ask to be
 * ignored, and ones whose URL contains the configured server. The identifier is read from
 * AgentManager on every call and is set only when it is non-empty. Exceptions are logged and
 * recorded in ErrorsManager, not thrown.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class OutgoingColorHandler {

    private static Logger LOG = LogFactory.getLogger(OutgoingColorHandler.class);

	private String velradexHeaderName;
	private ConfigurationData config;
	private ErrorsManager errorsManager;


	public OutgoingColorHandler(String velradexHeaderName, ConfigurationData config,  ErrorsManager errorsManager) {
		this.velradexHeaderName = velradexHeaderName;
		this.config = config;
		this.errorsManager = errorsManager;
	}

	public void handleRequest(IOutgoingRequest outgoingRequest) {

		try {
			if (!outgoingRequest.hasRequest()) {
				LOG.debug("handleRequest - current request is 'null'; ignoring request type: '{}'",
						outgoingRequest.getName());
				return;
			}

			if (outgoingRequest.shouldIgnoreRequest()) {
				LOG.debug("handleRequest - shouldIgnoreRequest is true; ignoring request type: '{}'",
						 outgoingRequest.getName());
				return;
			}

			// requests to the agent's own server are not colored
			String targetUrl = outgoingRequest.getUrl();
            // This is a plain substring match, so any URL that contains the server string anywhere
            // is skipped.
            if (targetUrl.contains(config.getServer())) {
                return;
            }

            LOG.debug("handleRequest - start handling request:'{}'", outgoingRequest.getName());

			// Read on each call, so the header reflects whatever identifier is current at the
			// moment the request goes out.
			String testIdentifier = AgentManager.getInstance().getCurrentTestIdentifier();

			// Both null and empty identifiers leave the request without the header.
			if (testIdentifier != null && testIdentifier.length() > 0) {
				LOG.info("handleRequest - outgoing color set to testId:'{}', request type:'{}'.",
						testIdentifier, outgoingRequest.getName());
				outgoingRequest.setHeader(velradexHeaderName, testIdentifier);
			}
			else {
				LOG.info("handleRequest - empty testId, outgoing color not set");
			}

            LOG.debug("handleRequest - end.");
		}
		catch (Exception e) {
			LOG.error("Failed setting OutgoingColor. Error:", e);
			errorsManager.setLastErrorAsString(e);
		}
	}

}
