/*
 * Reads the color header from an incoming request and stores its value as the current test
 * identifier in the agent's StateTracker, where OutgoingColorHandler later reads it. handleRequest
 * first checks that the request exists and has a header map, logs the header names, then does an
 * exact, case-sensitive match on the configured header name. Every failure is logged and recorded
 * in the ErrorsManager rather than thrown, so the instrumented request goes on.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.AgentManager;
import io.velradex.onpremise.agents.java.agent.core.StateTracker;

import java.util.Map;

public class IncomingColorHandler {
  private ILogger log;
  private String velradexHeaderName;
  private ErrorsManager errorsManager;

  public IncomingColorHandler(ILogger log, String velradexHeaderName, ErrorsManager errorsManager) {
    this.log = log;
    this.velradexHeaderName = velradexHeaderName;
    this.errorsManager = errorsManager;
  }

  public void handleRequest(IIncomingRequest incomingRequest) {
    try {
      // An absent request is only warned about, and the stored identifier keeps whatever an
      // earlier request set.
      if (!incomingRequest.hasRequest()) {
        log.warning("handleRequest - Current request is 'null'. Ignoring request. Request name:{}", incomingRequest.getName());
        return;
      }

      Map<String, String> headers = incomingRequest.getHeaders();
      if (headers == null) {
        log.info("handleRequest - Current request has 'null' http headers. Request name:{}", incomingRequest.getName());
        return;
      }
      printAllHeaders(log, headers, incomingRequest.getName());

      String testIdentifier = null;
      // The first entry whose key equals the header name exactly wins, so a header sent as
      // X-SL-TestId does not match. If the header is present with a null value, testIdentifier
      // stays null and the else branch runs.
      for (Map.Entry<String, String> header : headers.entrySet()) {
        String headerName = header.getKey();
        if (velradexHeaderName.equals(headerName)) {
          testIdentifier = header.getValue();
          break;
        }
      }

      if (testIdentifier != null) {
        log.info("handleRequest - Got testIdentifier: '{}'", testIdentifier);
        // The tracker is fetched from AgentManager on every call rather than held in a field.
        StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
        stateTracker.setCurrentTestIdentifier(testIdentifier);
      } else {
        log.info("handleRequest - Couldn't find the '{}' http header or its value was 'null'.", velradexHeaderName);
      }

    } catch (Exception e) {
      log.error("handleRequest - Failed setting IncomingColor. Error:", e);
      errorsManager.setLastErrorAsString(e);
    }
  }

  /**
   * The header count is logged at info level and the names at debug level.
   */
  private static void printAllHeaders(ILogger log, Map<String, String> headers, String requestName) {
    log.info("printAllHeaders -  Request name:{}, Number of headers: {}. ", requestName, headers.size());
    log.debug("printAllHeaders - ----------------------------------------------");
    for (Map.Entry<String, String> header: headers.entrySet()) {
      // Only header names are logged; values may hold credentials.
      log.debug("printAllHeaders - name:" + header.getKey());
    }
    log.debug("printAllHeaders - ----------------------------------------------");
  }
}
