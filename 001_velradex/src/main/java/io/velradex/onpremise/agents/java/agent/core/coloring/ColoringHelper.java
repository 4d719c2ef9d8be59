package io.velradex.onpremise.agents.java.agent.core.coloring;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.AgentManager;
import io.velradex.onpremise.agents.java.agent.core.StateTracker;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;

/**
 * Helper class for setting the color on incoming and outgoing requests.
 */
public class ColoringHelper {
  /**
   * Incoming and outgoing handlers share this name, so the header read from a request is the one
   * written on later outgoing calls.
   */
  private static final String SL_HTTP_HEADER = "x-sl-testid";
  private static IncomingColorHandler incomingColorHandler;
  private static OutgoingColorHandler outgoingColorHandler;

  /**
   * Creates the incoming and outgoing color handlers used by this helper.
   */
  static {
    ILogger log = LogFactory.INSTANCE.getLoggerSafe("IncomingColorHandler");
    incomingColorHandler = new IncomingColorHandler(log, SL_HTTP_HEADER, ErrorsManager.getInstance());

    log = LogFactory.INSTANCE.getLoggerSafe("OutgoingColorHandler");
    // Config and state tracker are captured once here, so the outgoing handler keeps these
    // instances for the life of the class.
    ConfigurationData config = AgentManager.getInstance().getConfig();
    StateTracker stateTracker = AgentManager.getInstance().getStateTracker();
    outgoingColorHandler = new OutgoingColorHandler(log, SL_HTTP_HEADER, config, stateTracker, ErrorsManager.getInstance());
  }

  /**
   * Sets the color for the target object. The color is set only from incoming requests.
   * @param incomingRequest The incoming request, e.g. a HTTP request or a RabbitMQ consumer.
   */
  public static void setIncomingColor(IIncomingRequest incomingRequest) {
    // Errors are logged and swallowed so coloring never breaks the instrumented request.
    try {
      incomingColorHandler.handleRequest(incomingRequest);
    } catch (Exception e) {
      ILogger log = LogFactory.INSTANCE.getLoggerSafe("IncomingColorHandler");
      log.error("Error while trying to set incoming color. Error: ", e);
    }
  }

  /**
   * Sets the color for the target object. The color is set only for outgoing requests.
   * @param outgoingRequest The outgoing request, e.g. a HTTP request or a RabbitMQ outgoing channel.
   */
  public static void setOutgoingColor(IOutgoingRequest outgoingRequest) {
    // Errors are logged and swallowed so coloring never breaks the instrumented call.
    try {
      outgoingColorHandler.handleRequest(outgoingRequest);
    } catch (Exception e) {
      ILogger log = LogFactory.INSTANCE.getLoggerSafe("OutgoingColorHandler");
      log.error("Error while trying to set outgoing color. Error: ", e);
    }
  }
}
