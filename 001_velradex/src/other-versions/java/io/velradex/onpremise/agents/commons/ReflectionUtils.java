package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {

    private static final ILogger log = LogFactory.INSTANCE.getLogger("ReflectionUtils");

    /**
     * Get all the methods that starts with 'get' or 'is', except 'getClass'.
     */
    public static List<Method> getGettersMethods(Object object) {
        // Only public methods, including inherited ones, are considered; the filter is by name
        // alone, so parameter count and return type are not checked.
        List<Method> getters = new ArrayList<>();
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            String methodName = method.getName();
            // getClass is excluded because every object has it and it is not a property of the
            // instance.
            if ((methodName.startsWith("get") || methodName.startsWith("is")) && !methodName.equals("getClass")) {
                getters.add(method);
            }
        }
        return getters;
    }

    /**
     * Invoke any method in any object
     *
     * @param o          to execute method from
     * @param methodName name of method to reflectively execute
     * @param params     in case the method has parameters
     */
    @SuppressWarnings({"UnusedReturnValue"})
    public static Object invokeInstanceMethod(Object o, String methodName, Object... params)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class clazz = o.getClass();
        // The lookup asks for a no-argument method, so a call that passes params finds no overload
        // that takes them and fails at invoke with an argument mismatch.
        Method method = clazz.getMethod(methodName);
        return method.invoke(o, params);
    }

    /**
     * Invoke any method in any object in a safe way, which doesn't throw exceptions, and returns a default value in exception cases
     *
     * @param o          to execute method from
     * @param methodName name of method to reflectively execute
     * @param defaultVal the value to return in case of an exception
     * @param errorMessage error message to be printed in case of exceptions
     * @param params     in case the method has parameters
     */
    @SuppressWarnings({"UnusedReturnValue"})
    public static <R> R invokeInstanceMethodSafe(Object o, String methodName, R defaultVal, String errorMessage, Object... params) {
        try {
            // The cast is unchecked, so a wrong R surfaces only where the caller uses the result,
            // not here.
            R result = (R) invokeInstanceMethod(o, methodName, params);

            return result;
        } catch (Exception e) {
            log.error(errorMessage, e);
        }

        return defaultVal;
    }

    /**
     * Extract field's value from an object
     *
     * @param o to extract field's value from
     * @return Field's value or null if getting the value was not successful
     */
    public static <R> R getFieldSafe(Object o, String fieldName) {
        return getFieldSafe(o, fieldName, true, false);
    }

    /**
     * Extract field's value from an object in a silent mode - Don't print errors if there are exceptions
     *
     * @param o to extract field's value from
     * @return Field's value or null if getting the value was not successful
     */
    public static <R> R getFieldSafeSilent(Object o, String fieldName) {
        return getFieldSafe(o, fieldName, true, true);
    }

    /**
     * Extract field's value from an object
     *
     * @param o to extract field's value from
     * @param forceGetPrivate whether to make sure private fields can be extracted too
     * @param silent don't print errors if there's an exceptions
     * @return Field's value or null if getting the value was not successful
     */
    public static <R> R getFieldSafe(Object o, String fieldName, boolean forceGetPrivate, boolean silent) {
        try {
            Class clazz = o.getClass();
            // getDeclaredField sees only fields declared on the runtime class itself, so a field
            // inherited from a superclass is not found and null is returned.
            Field field = clazz.getDeclaredField(fieldName);
            if (forceGetPrivate) {
                field.setAccessible(true);
            }
            // A null result is ambiguous: it is returned both for a field holding null and for any
            // failure.
            return  (R) field.get(o);

        }catch (Exception e)
        {
            String errMsg = "Can't get field: '{}'.";
            if (silent) {
                // Silent mode still logs, but as a warning without the stack trace.
                log.warning(errMsg, fieldName);
            }
            else
            {
                log.error(errMsg, fieldName, e);
            }
        }

        return null;
    }

    /**
     * Sets a field on the first class up the hierarchy that declares it; never throws.
     *
     * @param forceSetPrivate make an inaccessible field accessible
     * @param silent on failure, log a warning without the exception instead of an error
     */
    public static void setFieldSafe(Object target, String fieldName, Object value, boolean forceSetPrivate, boolean silent) {
        Field field = null;
        try {
            if (target == null) {
                throw new NullPointerException("'target' cannot be null.");
            }
            Class<?> clazz = target.getClass();
            do {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    if (forceSetPrivate) {
                        field.setAccessible(true);
                    }
                    field.set(target, value);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            } while (field == null && clazz != null);

            if (field == null) {
                throw new NoSuchFieldException("Couldn't find field '" + fieldName + "' on class '" + target.getClass() + "'.");
            }
        } catch (Exception e) {
            String errMsg = "Can't get field: '{}'.";
            if (silent) {
                log.warning(errMsg, fieldName);
            } else {
                log.error(errMsg, fieldName, e);
            }
        }
    }

    /**
     * Sets a field's value and won't throw an exception.
     *
     * @return true if the value was set, false otherwise
     */
    public static boolean setValueSafe(Object target, String setterName, Object value) {
        // A null value is rejected because its class is needed to pick the setter overload.
        if (target == null || StringUtils.isNullOrEmpty(setterName) || value == null) {
            return false;
        }

        String fullSetterName = setterName;
        Object originalTarget = target;
        Class typeOfValue = value.getClass();
        try {
            Class<?> typeObjectOfTarget = target.getClass();

            // The name is a dotted path: "a.b.c" calls getA(), then getB() on that result, then
            // setC(value) on the last object.
            String [] properties = setterName.split("\\.");
            if (properties.length > 0) {
                int indexOfSetter = properties.length - 1;
                setterName = properties[properties.length - 1];
                for (int i = 0; i < indexOfSetter; i++)
                {
                    String propertyName = properties[i];
                    String getter = toGetterName(propertyName);
                    target = typeObjectOfTarget.getMethod(getter).invoke(target);

                    // The next lookup uses the runtime class of the intermediate object; a getter
                    // returning null makes this throw and the call returns false.
                    typeObjectOfTarget = target.getClass();
                }
            }

            setterName = toSetterName(setterName);

            // The setter's parameter type must be exactly the value's runtime class, so a setter
            // declared with a supertype or a primitive (e.g. int for an Integer) is not found.
            Method setterMethod = typeObjectOfTarget.getMethod(setterName, typeOfValue) ;
            setterMethod.invoke(target, value);

            return true;
        } catch (Exception e) {
            String message = "Failed to set value. setterName:'" + fullSetterName + "', " +
                    "Target: '" + originalTarget + "', typeOfValue: '" + typeOfValue + "'" +
                    "', value: '" + value + "'";

            log.error(message + ". Error:", e);
            // The failure is also recorded as the last error so it can be reported beyond the log.
            ErrorsManager.getInstance().setLastErrorAsString(new Exception(message, e));
            return false;
        }
    }

    private static String toSetterName(String setterName) {
        return "set" + StringUtils.capitalizeFirstCharacter(setterName);
    }

    private static String toGetterName(String propertyName) {
        return "get" + StringUtils.capitalizeFirstCharacter(propertyName);
    }
}
