package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.lang.reflect.Field;

public class RabbitBasicPublishHelper {

	/**
	 * Substitutes the client's MINIMAL_BASIC properties when none were supplied, or returns null
	 * if they cannot be loaded.
	 */
	public static Object getOrCreateBasicProperties(Object basicProperties) {
		if (basicProperties == null) {
			basicProperties = tryGetDefaultProperties();
        }
	
		return basicProperties;
	}
	
	private static Object tryGetDefaultProperties() {
		try {
			// Loaded through the context class loader, so it finds the client library of the
			// calling application.
			Class<?> aClass = Thread.currentThread().getContextClassLoader().loadClass("com.rabbitmq.client.MessageProperties");
			Field f = aClass.getField("MINIMAL_BASIC");
			return f.get(null);
			
		} catch (IllegalAccessException|ClassNotFoundException|NoSuchFieldException e) {
			ErrorsManager.getInstance().setLastErrorAsString(e);
			return null;
		}
	}
		
}
