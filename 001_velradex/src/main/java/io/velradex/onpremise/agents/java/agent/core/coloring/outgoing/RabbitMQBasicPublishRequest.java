/*
 * Wraps a RabbitMQ basic-publish call, meaning its exchange, routing key and properties object, so
 * that a header can be injected into the message properties. setHeader reads the private "headers"
 * field of the properties object by reflection, copies its entries into a new HashMap, adds the
 * new header and writes the new map back into that field. The existing map object is left
 * unchanged. The field helpers wrap any error in a RuntimeException, which setHeader catches, logs
 * and records. getUrl builds a readable identifier from the exchange and routing key instead of a
 * URL.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RabbitMQBasicPublishRequest implements IOutgoingRequest {
	private ILogger log;
	private Object basicProperties;
	private String exchange;
	private String routingKey;
		
	public RabbitMQBasicPublishRequest(String exchange, String routingKey, Object basicProperties) {
		this.log = LogFactory.INSTANCE.getLogger("RabbitMQBasicPublishRequest");
		this.exchange = exchange;
		this.routingKey = routingKey;
		this.basicProperties = basicProperties; 
	}

	@Override
	public void setHeader(String header, String value) {
		try {
			if (basicProperties != null) {
				// Building a fresh map keeps the properties' current map unchanged; the new map
				// replaces it in the field.
				Map<String, Object> newHeaders = new HashMap<String, Object>();
				Object existingHeaders = tryGetHeaders();
				if (existingHeaders != null) {
					// A headers value that is not a Map fails this cast with ClassCastException,
					// which the outer catch handles.
					@SuppressWarnings("unchecked")
					Map<String, Object> headersDictionary = (Map<String, Object>) existingHeaders;
					// Existing values are copied as they are.
					copyExistingHeadersToNewHeaders(newHeaders, headersDictionary);
				}

				log.info("Adding header:" + header + ", value:" + value);
				// Put after the copy, so a header of the same name that already existed takes the
				// new value.
				newHeaders.put(header, value);
				
				trySetHeaders(newHeaders);
				log.info("Headers are set!");
			}
			else {
				log.info("Cannot set header since basicProperties is null.");
			}
		} 
		catch (Exception e) {
			log.error("Failed setting header. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
		}
	}

	private void copyExistingHeadersToNewHeaders(Map<String, Object> newHeaders, Map<String, Object> o) {

		for (Map.Entry<String, Object> currentHeader : o.entrySet()) {
		     newHeaders.put(currentHeader.getKey(), currentHeader.getValue());
		}
	}

	private Object tryGetHeaders() {
		
		try {  
			// getDeclaredField searches only the runtime class itself, so a field declared only on
			// a superclass makes the lookup fail with NoSuchFieldException.
			Field f = basicProperties.getClass().getDeclaredField("headers");
			f.setAccessible(true);
			Object headers = f.get(basicProperties);
			
			return headers;
		} 
		catch (Exception e) {
			String message = "RabbitMQBasicPublishRequest.tryGetHttpMessage - Failed to get the 'headers' field.";
			throw new RuntimeException(message, e);
		}
	}
	
	private void trySetHeaders(Object headers) {
		
		try {
			
			log.info("About to set headers on object with hashcode:" + basicProperties.hashCode());
			Field f = basicProperties.getClass().getDeclaredField("headers");
			f.setAccessible(true);
			f.set(basicProperties, headers);
			log.info("Done setting headers on object with hashcode:" + basicProperties.hashCode());
			
		} 
		catch (Exception e) {
			String message = "RabbitMQBasicPublishRequest.trySetHttpMessage - Failed to Set the 'headers' field.";
			throw new RuntimeException(message, e);
		}
	}

	@Override
	public String getUrl() {
		// For exchange "orders" and routing key "new" this yields Exchange:'orders',
		// RoutingKey:'new'; a null exchange or routing key appears as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("Exchange:\'");
		sb.append(exchange);
		sb.append("\', RoutingKey:\'");
		sb.append(routingKey);
		sb.append("\'");
		
		String url = sb.toString();
		return url;
	}

	@Override
	public String getName() {
		return "RabbitMQBasicPublishRequest";
	}

	@Override
	public boolean hasRequest() {
		// Reports a request only when a properties object was supplied, because headers can only
		// be set on one.
		return basicProperties != null;
	}

	@Override
	public boolean shouldIgnoreRequest() {
		return false;
	}
	
}
