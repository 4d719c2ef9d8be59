package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Exposes the headers of a RabbitMQ BasicProperties object by reading its 'headers' field through
 * reflection and turning each value into a string. A failed read is logged and recorded and yields
 * an empty map, and a null field does the same.
 */
public class RabbitMQBasicPropertiesWrapper implements IIncomingRequest {
  private ILogger log;
  private Object basicProperties;

  public RabbitMQBasicPropertiesWrapper(Object basicProperties) {
    this.basicProperties = basicProperties;
    log = LogFactory.INSTANCE.getLogger("RabbitMQBasicPropertiesWrapper");
  }

  private Object tryGetHeaders() {
    try {

      // getDeclaredField searches only the object's own class, not inherited fields.
      Field f = basicProperties.getClass().getDeclaredField("headers");
      f.setAccessible(true);
      Object headers = f.get(basicProperties);
      return headers;

    } catch (Exception e) {
      String message = "RabbitMQBasicPropertiesWrapper.tryGetHttpMessage - Failed to get the 'headers' field.";
      log.error(message, e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
      return null;
    }
  }

  @Override
  public Map<String, String> getHeaders() {
    Object headers = tryGetHeaders();
    Map<String, String> currentHeaders = new HashMap<>();

    if (headers != null) {
      Map<String, Object> headerValues = (Map<String, Object>)headers;
      for (Map.Entry<String, Object> header: headerValues.entrySet()) {
        // Null values become the text "<null>", so a color header with no value still reaches the
        // handler and is stored as that text.
        String value = "<null>";
        if (header.getValue() != null) {
          value = header.getValue().toString();
        }

        currentHeaders.put(header.getKey(), value);
      }

    }

    return currentHeaders;
  }

  @Override
  public String getName() {
    return "RabbitMQBasicPropertiesWrapper";
  }

  @Override
  public boolean hasRequest() {
    return basicProperties != null;
  }
}
