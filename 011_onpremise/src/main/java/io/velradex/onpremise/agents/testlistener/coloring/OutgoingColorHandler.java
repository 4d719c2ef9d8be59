/*
 * Adds the current test identifier as a header on outgoing requests, so calls can be linked back
 * to the running test. A request is skipped if it has no underlying request, if it asks to be
 * ignored, or if its URL contains the configured server address. Any exception is logged and
 * stored in the errors manager instead of being thrown, so the caller's request goes on without
 * the header.
 */
package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class OutgoingColorHandler
{
    private static Logger LOG = LogFactory.getLogger(OutgoingColorHandler.class);
    private String velradexHeaderName;
    private ConfigurationData config;
    private ErrorsManager errorsManager;

    public OutgoingColorHandler(String velradexHeaderName, ConfigurationData config, ErrorsManager errorsManager)  {

        this.velradexHeaderName = velradexHeaderName;
        this.config = config;
        this.errorsManager = errorsManager;
    }


    public void handleRequest(final IOutgoingRequest outgoingRequest)
    {
        try
        {
            if ( !outgoingRequest.hasRequest())
            {
                LOG.debug("handleRequest - current request is 'null'; ignoring request type: '{}'", outgoingRequest.getName());
                return;
            }

            if( outgoingRequest.shouldIgnoreRequest() )
            {
                LOG.debug("handleRequest - shouldIgnoreRequest is true; ignoring request type: '{}'", outgoingRequest.getName());
                return;
            }

            final String targetUrl = outgoingRequest.getUrl();

            if(targetUrl.contains(config.getServer()))
            {
                //Ignore calls to our rest service
                return;
            }

            LOG.debug("handleRequest - start handling request:'{}'", outgoingRequest.getName());

            final String testIdentifier = AgentManager.getInstance().getCurrentTestIdentifier();
            // A null identifier and an empty one are treated the same: no test is running, so no
            // header is added.
            if (testIdentifier != null && testIdentifier.length() > 0)
            {
                LOG.info("handleRequest - outgoing color set to testId:'{}', request type:'{}'.", testIdentifier, outgoingRequest.getName());
                outgoingRequest.setHeader(velradexHeaderName, testIdentifier);
            }
            else
            {
                LOG.info("handleRequest - empty testId, outgoing color not set");
            }

            LOG.debug("handleRequest - end.");
        }
        catch(Exception e)
        {
            LOG.error("Failed setting OutgoingColor. Error:", e);
            // The exception is kept as the last error so it can be read later, since it is not
            // passed to the caller.
            errorsManager.setLastErrorAsString(e);
        }
    }
}
