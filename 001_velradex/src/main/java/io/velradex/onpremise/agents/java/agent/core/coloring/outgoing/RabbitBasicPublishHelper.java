package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class RabbitBasicPublishHelper {

	/**
	 * Substitutes a new instance of the client's MINIMAL_BASIC properties type when none were supplied, or returns null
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
			Object shared = f.get(null);
			return shared.getClass().getConstructor().newInstance();
			
		} catch (IllegalAccessException|ClassNotFoundException|NoSuchFieldException|NoSuchMethodException|InstantiationException|InvocationTargetException e) {
			ErrorsManager.getInstance().setLastErrorAsString(e);
			return null;
		}
	}
		
}
