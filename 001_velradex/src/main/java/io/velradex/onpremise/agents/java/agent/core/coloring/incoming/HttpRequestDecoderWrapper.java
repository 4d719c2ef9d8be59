package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads headers from a Netty HttpRequestDecoder by reflecting on the 'message' field declared in
 * the decoder's direct superclass, which holds the message being decoded. getHeaders returns null
 * when that message is not an HttpRequest or the class can't be loaded, and IncomingColorHandler
 * treats null as no headers. Otherwise it copies the name/value pairs from the message's
 * headers().
 */
public class HttpRequestDecoderWrapper implements IIncomingRequest {
  private ILogger log;
  private Object httpRequestDecoder;

  public HttpRequestDecoderWrapper(Object httpRequestDecoder) {
    this.httpRequestDecoder = httpRequestDecoder;
    log = LogFactory.INSTANCE.getLogger("HttpRequestDecoderWrapper");
  }

  @Override
  public Map<String, String> getHeaders() {
    Object httpMessage = tryGetHttpMessage();

    try {
      // The HttpRequest type is loaded through the message's own class loader, so the
      // assignability check compares against the same Netty classes the application uses.
      Class<?> httpRequestClass = httpMessage.getClass().getClassLoader().loadClass("io.netty.handler.codec.http.HttpRequest");
      if(!httpRequestClass.isAssignableFrom(httpMessage.getClass())) {
        // The httpMessage is not an io.netty.handler.codec.http.HttpRequest (e.g. an http response),
        // which Velradex doesn't handle, so null is returned.
        return null;
      }

      return getHeaders(httpMessage);

    } catch (ClassNotFoundException e) {
      log.error("Failed to load 'io.netty.handler.codec.http.HttpRequest' class. Error:", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
      return null;
    }
  }

  private Map<String, String> getHeaders(Object httpRequest) {
    Map<String, String> map = new HashMap<String, String>();
    try {
      Class<?> clazz = httpRequest.getClass();
      Iterable<Map.Entry<String, String>> headers = (Iterable<Map.Entry<String, String>>) clazz.getMethod("headers").invoke(httpRequest);
      // Entries are put in iteration order, so for a repeated header name the last value
      // overwrites the earlier ones.
      for (Map.Entry<String, String> header: headers) {
        map.put(header.getKey(), header.getValue());
      }
    }
    catch (Exception e) {
      log.error("Failed getting request headers. Error:", e);
      ErrorsManager.getInstance().setLastErrorAsString(e);
    }
    return map;
  }

  private Object tryGetHttpMessage() {
    try {

      // getSuperclass reaches exactly one level up. If the field isn't declared there, the
      // RuntimeException below escapes getHeaders and lands in the handler's catch block.
      Field f = httpRequestDecoder.getClass().getSuperclass().getDeclaredField("message");
      f.setAccessible(true);
      Object message = f.get(httpRequestDecoder);
      return message;

    } catch (Exception e) {
      String message = "HttpRequestDecoderWrapper.tryGetHttpMessage - Failed to get the 'message' field.";
      throw new RuntimeException(message, e);
    }
  }

  @Override
  public String getName() {
    return "HttpRequestDecoderWrapper";
  }

  @Override
  public boolean hasRequest() {
    return httpRequestDecoder != null;
  }
}
