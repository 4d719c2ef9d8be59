package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.commons.ReflectionUtils;

/**
 * Reads a test framework's object by member name, so the agent works with the framework's
 * classes without linking against them.
 */
public abstract class AbstractObjectWrapper {

    /** Line reported when the framework object holds no location. */
    protected static final int UNDEFINED_LOCATION = -1;

    /**
     * May be null; buildErrorMsg then reports the class name as null.
     */
    protected final Object wrappedObject;

    protected AbstractObjectWrapper(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }

    /**
     * Calls a method without arguments; a failure is reported with errorMsg and gives null.
     */
    protected Object invokeObjectMethod(String methodName, String errorMsg) {
        // A null argument list means the method is called with no arguments.
        return ReflectionUtils.invokeInstanceMethodSafe(wrappedObject, methodName, null, errorMsg);
    }

    /**
     * Reads a field, private ones included, from the object's class or its super classes.
     */
    protected Object getObjectField(String fieldName) {
        return ReflectionUtils.getFieldSafe(wrappedObject, fieldName, true, false);
    }

    /**
     * Gives e.g. "Wrapper: failed to get 'name' of instance of 'a.b.Foo'".
     */
    protected String buildErrorMsg(String memberName, String wrapperName) {
        return String.format("%s: failed to get '%s' of instance of '%s'", wrapperName, memberName,
                wrappedObject == null ? null : wrappedObject.getClass().getName());
    }
}
