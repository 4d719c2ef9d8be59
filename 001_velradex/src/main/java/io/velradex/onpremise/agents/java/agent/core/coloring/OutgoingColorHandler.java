package io.velradex.onpremise.agents.java.agent.core.coloring;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.StateTracker;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;

/**
 * Adds the stored test identifier as a header on outgoing requests, so the color follows a call on
 * to downstream services. handleRequest skips absent or ignorable requests and any whose URL
 * contains the configured server address. It then reads the identifier that the incoming handler
 * stored in the shared StateTracker. Errors are logged and recorded in the ErrorsManager, never
 * rethrown.
 */
public class OutgoingColorHandler {
  private ILogger log;
  private String velradexHeaderName;
  private ConfigurationData config;
  private StateTracker stateTracker;
  private ErrorsManager errorsManager;

  public OutgoingColorHandler(ILogger log, String velradexHeaderName, ConfigurationData config,
                              StateTracker stateTracker, ErrorsManager errorsManager) {
    this.log = log;
    this.velradexHeaderName = velradexHeaderName;
    this.config = config;
    this.stateTracker = stateTracker;
    this.errorsManager = errorsManager;
  }

  public void handleRequest(IOutgoingRequest outgoingRequest) {
    try {
      if (!outgoingRequest.hasRequest()) {
        log.debug("handleRequest - Current request is 'null'. Ignoring request type: '{}'" , outgoingRequest.getName());
        return;
      }

      if (outgoingRequest.shouldIgnoreRequest()) {
        log.debug("handleRequest - shouldIgnoreRequest is true. Ignoring request type: '{}'", outgoingRequest.getName());
        return;
      }

      log.debug("handleRequest - start. Request Name: '{}'", outgoingRequest.getName());

      // Don't set the sl_test_id header for requests to the SL server
      String targetUrl = outgoingRequest.getUrl();
      if (targetUrl.contains(config.getServer())) {
        return;
      }

      // Get the test identifier that was set when the incoming request arrived.
      String testIdentifier = stateTracker.getCurrentTestIdentifier();
      // Both null and "" mean no incoming request has set a color, so no header is written.
      if (testIdentifier != null && testIdentifier.length() > 0) {
        log.info("handleRequest - Setting outgoing color. testIdentifier: '{}', request type: '{}'.", testIdentifier, outgoingRequest.getName());
        outgoingRequest.setHeader(velradexHeaderName, testIdentifier);
      } else {
        log.info("handleRequest - not setting out color, testIdentifier is empty");
      }

      log.debug("handleRequest - end.");

    } catch (Exception e) {
      log.error("Failed setting OutgoingColor. Error:", e);
      errorsManager.setLastErrorAsString(e);
    }
  }
}
