/*
 * Adapts an untyped request object to IIncomingRequest by calling its header methods through
 * reflection. The class is resolved by name only when headers are first requested. The two Method
 * references are static and shared across all wrappers, so they are looked up once and reused. If
 * the class or either method cannot be found, getHeaders returns an empty map instead of throwing.
 */
package io.velradex.onpremise.agents.testlistener.coloring.incoming;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;
import io.velradex.onpremise.agents.testlistener.main.PreMain;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerRequestWrapper implements IIncomingRequest
{
	private static Logger LOG = LogFactory.getLogger(ContainerRequestWrapper.class);
	
	private Object containerRequest;
	
	private static final Object locker = new Object();
	
	private static final String CONTAINER_REQUEST_CLASS_NAME = "org.glassfish.jersey.server.ContainerRequest";
	/**
	 * Volatile so that the unlocked null check in ensureMethodsReferencesSet sees a reference that
	 * another thread fully assigned.
	 */
	private static volatile Method getHeadersMethod;
	private static volatile Method getHeaderStringMethod;
	
	public ContainerRequestWrapper(Object containerRequest) {
		this.containerRequest = containerRequest;
	}
	
	@Override
	public String getName() {
		return "ContainerRequestWrapper";
	}
	
	@Override
	public boolean hasRequest() {
		return (containerRequest != null);
	}

	@Override
	public Map<String, String> getHeaders() {
		
		ensureMethodsReferencesSet();
		
		Map<String, String> httpHeaders = new HashMap<String, String>();		
		
		// Both references stay null when the class or a method could not be found; this call then
		// returns an empty but non-null map.
		if (getHeaderStringMethod == null) {
			LOG.warn("getHeaderStringMethod is null. Returning empty headers.");
			return httpHeaders;
		}
		
		if (getHeadersMethod == null) {
			LOG.warn("getHeadersMethod is null. Returning empty headers.");
			return httpHeaders;
		}
		
		try {
			
			// Takes only the header names from the multi-valued map and asks getHeaderString for
			// each name, so every key maps to a single string.
			Map<String, List<String>> headerNames = (Map<String, List<String>>) getHeadersMethod.invoke(containerRequest);
			
			for (Map.Entry<String, List<String>> header : headerNames.entrySet()) {
				String headerName = header.getKey();
				String value = (String)  getHeaderStringMethod.invoke(containerRequest, headerName);
				httpHeaders.put(headerName, value);				
			}			
			
		} catch (Exception e) {
			// Headers copied before the failure remain in the map, so a partial result is returned
			// and the error is also recorded in ErrorsManager.
			LOG.error("Failed retrieving http headers. Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(e);
		}
		
		return httpHeaders;
	}
	
	private void ensureMethodsReferencesSet() {
		
		// Double-checked: the first test avoids taking the lock once both references are set, and
		// the second, under the lock, stops two threads from both doing the lookup.
		if ((getHeadersMethod == null) || (getHeaderStringMethod == null)) { 
			
			synchronized(locker) {
				
				if ((getHeadersMethod == null) || (getHeaderStringMethod == null)) {
					
					try {
						Class<?> clazz = PreMain.getClass(CONTAINER_REQUEST_CLASS_NAME);
						
						// If the class is not available, both references stay null and every later
						// getHeaders call tries the lookup again.
						if (clazz != null) {
							getHeadersMethod = clazz.getMethod("getHeaders");
							getHeaderStringMethod = clazz.getMethod("getHeaderString", new Class<?>[] {String.class});
						} else {
							LOG.warn("Failed to retrieve class '{}'.", CONTAINER_REQUEST_CLASS_NAME);
						}
						
					} catch (NoSuchMethodException e) {
						LOG.error("Failed retrieving method via reflection. Error:", e);
						ErrorsManager.getInstance().setLastErrorAsString(e);
					}
				}
				
			}
			
		}
		
	}
}
