/*
 * Adds a string message attribute to an SQS send-message request through reflection. setHeader
 * obtains the request's attribute map, creates an attribute value whose data type is "String" and
 * whose string value is the given value, and puts it into the map under the header name. The
 * attribute-value class is found first through PreMain and, if that returns null, through the
 * class loader of the attribute map's runtime class. getUrl returns the queue URL, or null on
 * failure. Errors are logged and recorded rather than thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.PreMain;
import io.velradex.onpremise.agents.java.agent.core.coloring.IOutgoingRequest;

import java.lang.reflect.Method;

/**
 * Wraps and offers specific methods according to the request object representing SendMessageRequest object
 *
 */
public class SQSRequestWrapper implements IOutgoingRequest {
    private Object sendMessageRequestObject;

    private ILogger log;

    public SQSRequestWrapper(Object sendMessageRequestObject) {
        this.sendMessageRequestObject = sendMessageRequestObject;
        this.log = LogFactory.INSTANCE.getLogger("SQSRequestWrapper");
    }

    @Override
    public void setHeader(String header, String value) {
        // null values are not set as attributes
        if (value != null && sendMessageRequestObject != null) {
            try {
                // A null attribute map leads to a NullPointerException further down, which the
                // catch handles.
                Object messageAttributes = sendMessageRequestObject.getClass().getMethod("getMessageAttributes").invoke(sendMessageRequestObject);
                // The runtime class of header is String, which gives the parameter type for the
                // setter lookups; a null header throws here and is caught.
                Class stringClass = header.getClass();
                // Map.put takes Object parameters after type erasure, so the reflective lookup
                // must use Object for both arguments.
                Class<?> objectClass = Object.class;

                // first try - resolve the class through PreMain
                Class<?> messageAttributeValueClass = PreMain.getClass("com.amazonaws.services.sqs.model.MessageAttributeValue");

                // second try - get the class loader of messageAttributes object instance and retrieve class from it
                if (messageAttributeValueClass == null) {
                    // For a JDK map such as HashMap this loader is null, and
                    // getClassFromClassLoader then falls back to the system class loader.
                    ClassLoader classLoader = messageAttributes.getClass().getClassLoader();
                    // A null result here makes newInstance throw NullPointerException, which the
                    // catch below logs.
                    messageAttributeValueClass = getClassFromClassLoader("com.amazonaws.services.sqs.model.MessageAttributeValue", classLoader);
                }

                // define instance of MessageAttributeValue
                Object attrValue = messageAttributeValueClass.newInstance();
                // define methods from the class and invoke them
                messageAttributeValueClass.getMethod("setDataType", stringClass).invoke(attrValue, "String");
                // Only string values are sent; the data type above is always "String".
                messageAttributeValueClass.getMethod("setStringValue", stringClass).invoke(attrValue, value);

                // add the attribute through a reflective 'put' call
                Method m = messageAttributes.getClass().getMethod("put", objectClass, objectClass);
                // An existing attribute with the same name is replaced.
                m.invoke(messageAttributes, header, attrValue);
            } catch (Exception e) {
                log.error("Failed to set color on SQS message. Error:", e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

    private Class getClassFromClassLoader(String className, ClassLoader classLoader) {
        // using system class loader as fallback
        if (classLoader == null) {
            // A null loader means the bootstrap loader, so the system class loader is used in its
            // place.
            classLoader = ClassLoader.getSystemClassLoader();
        }

        Class requestedClassFile = null;
        try {
            // If the class is not found, the error is recorded and null is returned to the caller.
            requestedClassFile = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            log.error("Failed getting the class from class loader. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return requestedClassFile;
    }

    @Override
    public String getUrl() {
        try {
            // A null request or a reflection error is recorded but not logged, and the method
            // falls through to return null.
            return (String) sendMessageRequestObject.getClass().getMethod("getQueueUrl").invoke(sendMessageRequestObject);
        } catch (Exception e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return null;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }

    @Override
    public String getName() {
        return "SQSRequestWrapper";
    }

    @Override
    public boolean hasRequest() {
        return sendMessageRequestObject != null;
    }

}
