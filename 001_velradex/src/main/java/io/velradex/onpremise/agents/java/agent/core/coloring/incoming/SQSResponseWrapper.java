/*
 * Reads message attributes from an SQS receive-message result using reflection only, so the
 * wrapped object is handled as a plain Object. getHeaders walks every message in the result and
 * collects the attributes whose data type is exactly "String" into one flat map of attribute name
 * to string value. Messages are merged in list order, so a later message overwrites an earlier one
 * that uses the same name. Any reflection failure is logged and recorded, and whatever was
 * collected before the failure is returned.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.incoming;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.coloring.IIncomingRequest;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps and offers specific methods according to the response object representing SQSMessages
 *
 */
public class SQSResponseWrapper implements IIncomingRequest {

	private Object receiveMessageResultObject = null;
	private ILogger log;

	public SQSResponseWrapper(Object receiveMessageResultObject) {
		this.receiveMessageResultObject = receiveMessageResultObject;
		this.log = LogFactory.INSTANCE.getLogger("SQSResponseWrapper");
	}

	/**
	 * Will return the MessageAttributes if they exist
	 */
	@Override
	public Map<String, String> getHeaders() {
		
		// A new map is built on each call and returned in every case, so a failure part way
		// through still yields the entries gathered so far, and a null result object yields an
		// empty map.
		Map<String, String> sqsHeaders = new HashMap<>();
		
		try {
			if (receiveMessageResultObject != null) {
				Object messagesList = receiveMessageResultObject.getClass().getMethod("getMessages").invoke(receiveMessageResultObject);
		
				if (messagesList != null) {
					Object[] messagesListArray = (Object[]) messagesList.getClass().getMethod("toArray").invoke(messagesList);
					for (int i=0; i<messagesListArray.length; i++) {
						Object message = messagesListArray[i];
						// A null attribute map makes the next getClass call throw
						// NullPointerException. The outer catch handles it, and the messages after
						// this one are then not read.
						Object getMessageAttributesObject = message.getClass().getMethod("getMessageAttributes").invoke(message);
						
						// iterate over the attribute entries via reflection
						Method entrySetMethod = getMessageAttributesObject.getClass().getMethod("entrySet");
						// getMethod can return a public method declared on a non-public runtime
						// class, such as a JDK map's internal entry-set class, and invoking it
						// without setAccessible would throw IllegalAccessException.
						entrySetMethod.setAccessible(true);
						Object entrySetObject = entrySetMethod.invoke(getMessageAttributesObject);
						
						Method iteratorMethod = entrySetObject.getClass().getMethod("iterator");
						iteratorMethod.setAccessible(true);
						Iterator it = (Iterator) iteratorMethod.invoke(entrySetObject);
						while (it.hasNext()) {
							Object pair = it.next();
							Method getValueMethod = pair.getClass().getMethod("getValue");
							getValueMethod.setAccessible(true);
							Object value = getValueMethod.invoke(pair);
							// Entries whose attribute value is null are skipped.
							if (value != null) {
								// The type must equal "String" exactly, so an attribute whose type
								// is "Number", for example, is left out.
								String dataType  = (String) value.getClass().getMethod("getDataType").invoke(value);
								// supporting only String as dataType for now
								if ("String".equals(dataType)) {
									Method getKeyMethod = pair.getClass().getMethod("getKey");
									getKeyMethod.setAccessible(true);
									
									String pairKey = (String) getKeyMethod.invoke(pair);
									String stringValue = (String) value.getClass().getMethod("getStringValue").invoke(value);
									sqsHeaders.put(pairKey, stringValue);
								}
							}
						}
					}
				}
			}
		} 
		catch (Exception e) {
			// This single catch covers every message, so one bad message stops the loop for all
			// the messages after it.
			log.error("Failed to read color from SQS message. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
		}
		
		return sqsHeaders;
	}

	@Override
	public String getName() {
		return "SQSResponseWrapper";
	}

	@Override
	public boolean hasRequest() {
		return receiveMessageResultObject != null;
	}
	
}
