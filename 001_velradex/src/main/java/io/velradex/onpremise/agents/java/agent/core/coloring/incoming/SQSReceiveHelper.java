package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.util.List;

public class SQSReceiveHelper {
  static final String VELRADEX_HEADER_NAME = "x-sl-testid";

  // Helper method that receives the input object of SQS receiveMessageRequest.
  // It adds the velradex header name to the request's message attribute names,
  // unless all message attributes ("All" or "*") are already requested.
  public static void addVelradexAttributeToRequest(Object receiveMessageRequestObject) {
    if (receiveMessageRequestObject != null)
    {
      try
      {
          List<String> messageAttributeNames = (List<String>)receiveMessageRequestObject.getClass().getMethod("getMessageAttributeNames").invoke(receiveMessageRequestObject);
          // Iterates a copy so the later add does not disturb the scan.
          Object[] attrNames = messageAttributeNames.toArray();
          for (int i = 0; i < attrNames.length; i++) {
            if ("All".equals(attrNames[i]) || "*".equals(attrNames[i])) {
              return;
            }
          }

          // Adds to the list returned by the getter; an unmodifiable list throws and is only
          // reported below. The name is not checked for duplicates.
          messageAttributeNames.add(VELRADEX_HEADER_NAME);
      }
      catch (Exception e)
      {
          System.err.println("[SQSReceiveHelper] - ERROR: " + e.getMessage());
          ErrorsManager.getInstance().setLastErrorAsString(e);
      }
    }
  }
}
