/*
 * Static entry points that forward incoming and outgoing requests to two shared handlers, both
 * keyed to the same test-id header. Each call catches and logs any exception from its handler, so
 * a coloring failure never reaches the instrumented request code.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class ColoringHelper
{
	/**
	 * Header name that the incoming handler reads and the outgoing handler writes.
	 */
	public static final String SL_HTTP_HEADER = "x-sl-testid";
	
	private static Logger LOG = LogFactory.getLogger(ColoringHelper.class);
	
	private static IncomingColorHandler incomingColorHandler = new IncomingColorHandler(SL_HTTP_HEADER, ErrorsManager.getInstance());
	private static OutgoingColorHandler outgoingColorHandler;
	
	public static void setIncomingColor(IIncomingRequest incomingRequest) {
		try {
			incomingColorHandler.handleRequest(incomingRequest);
		} catch (Exception e) {
			LOG.error("Error while trying to set incoming color. Error: ", e);
		}
	}
	
	public static void setOutgoingColor(IOutgoingRequest outgoingRequest) {
		try {
			outgoingColorHandler.handleRequest(outgoingRequest);
		} catch (Exception e) {
			LOG.error("Error while trying to set outgoing color. Error: ", e);
		}
	}

	static {		
		// The outgoing handler is created when the class is first initialized, using the agent's
		// configuration from AgentManager.
		outgoingColorHandler = new OutgoingColorHandler(SL_HTTP_HEADER, AgentManager.getInstance().getConfigurationData(), ErrorsManager.getInstance());
	}
}
