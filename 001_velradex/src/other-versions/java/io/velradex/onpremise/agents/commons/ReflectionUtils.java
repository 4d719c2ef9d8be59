package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

public class ReflectionUtils {

    private static final ILogger log = LogFactory.INSTANCE.getLogger("ReflectionUtils");
    private static final String GET = "get";
    private static final String IS = "is";
    private static final String SET = "set";
    private static final String WITH = "with";

    private static final Set<String> GETTER_PREFIXES = SlCollections.unmodifiableSet(GET, IS);
    private static final Set<String> SETTER_PREFIXES = SlCollections.unmodifiableSet(SET, WITH);
    private static final ConcurrentMap<Class<?>, Map<String, PojoPropertyInfo>> globalClassPojoPropertiesInfoMap = new ConcurrentHashMap<>();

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
        // The lookup picks the first public method with this name whose parameters accept params.
        int paramCount = params == null ? 0 : params.length;
        for (Method candidate : clazz.getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.getParameterCount() == paramCount
                    && acceptsParams(candidate, params)) {
                return candidate.invoke(o, params);
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }

    private static boolean acceptsParams(Method method, Object[] params) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (params[i] != null && !types[i].isPrimitive() && !types[i].isInstance(params[i])) {
                return false;
            }
        }
        return true;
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

    @Setter
    @Getter
    @EqualsAndHashCode
    @ToString
    @RequiredArgsConstructor
    public static class PojoPropertyInfo {
        private final String name;
        private Method getter;
        private Method setter;
    }

    private static boolean isSetter(Method method) {
	    return method.getParameterCount() == 1 && isSetterName(method.getName());
    }

    private static boolean isGetter(Method method) {
        return method.getParameterCount() == 0 && isGetterName(method.getName());
    }

    private static boolean isSetterName(String methodName) {
	    return methodName.startsWith(SET);
    }

    private static boolean isGetterName(String methodName) {
        return methodName.startsWith(GET) || methodName.startsWith(IS);
    }

    private static Map<String, PojoPropertyInfo> lookupPojoProperties(Object object) {
	    if (object == null) {
	        return Collections.emptyMap();
        }
        return lookupPojoProperties(object.getClass());
    }

    private static String toPropertyNameByPrefix(String methodName, String prefix) {
	    // a method named exactly like the prefix (e.g. "get()") has no property name
	    if (methodName.startsWith(prefix) && methodName.length() > prefix.length()) {
            char c = methodName.charAt(prefix.length());
            return Character.toLowerCase(c) + methodName.substring(prefix.length() + 1);
        }
        return null;
    }

    private static String toPropertyNameByPrefixes(String methodName, Collection<String> prefixes) {
	    // The first prefix in set iteration order that matches wins; "is" and "get" never both
	    // match the same name, nor do "set" and "with".
	    return prefixes.stream().map(prefix -> toPropertyNameByPrefix(methodName, prefix)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private static String toPropertyNameFromGetterName(String methodName) {
        return toPropertyNameByPrefixes(methodName, GETTER_PREFIXES);
    }

    private static String toPropertyNameFromSetterName(String methodName) {
        return toPropertyNameByPrefixes(methodName, SETTER_PREFIXES);
    }

    private static Map<String, PojoPropertyInfo> lookupPojoProperties(Class<?> cl) {
        // Check-then-put is not atomic, so two threads may build the map for the same class; both
        // results are equal and the later put replaces the earlier one.
        if (globalClassPojoPropertiesInfoMap.containsKey(cl)) {
            return globalClassPojoPropertiesInfoMap.get(cl);
        }
        // Only public methods, including inherited ones, become properties; the cached map is
        // shared by every caller and must not be changed.
        Method[] methods = cl.getMethods();
        Map<String, PojoPropertyInfo> map = new HashMap<>();
        for (Method method: methods) {
            String methodName = method.getName();
            // A getter is a no-argument method named get or is; a getter and a setter whose names
            // reduce to the same property share one entry.
            if (isGetter(method)) {
                String propertyName = toPropertyNameFromGetterName(methodName);
                // The method named "getClass" also counts as a getter and yields the property
                // "class".
                PojoPropertyInfo pojoPropertyInfo = map.computeIfAbsent(propertyName, PojoPropertyInfo::new);
                pojoPropertyInfo.setGetter(method);
            }
            // isSetter accepts only the "set" prefix even though the name is then reduced using
            // both "set" and "with", so "with" methods are never recorded.
            if (isSetter(method)) {
                String propertyName = toPropertyNameFromSetterName(methodName);
                PojoPropertyInfo pojoPropertyInfo = map.computeIfAbsent(propertyName, PojoPropertyInfo::new);
                pojoPropertyInfo.setSetter(method);
            }
        }
        globalClassPojoPropertiesInfoMap.put(cl, map);
        return map;
    }


    public static boolean setValueSafeViaSetter(Object target, String inputPropertyName, Object value) {
        return setValueSafeViaSetter(target, inputPropertyName, value, false);
    }

    public static boolean setValueSafeViaSetter(Object target, String inputPropertyName, Object value, boolean notifyCockpitOnException) {

        if (value == null) return false;
        String rootPropertyName;
        String nestedPropertyName;

        // Only the first dot is split off; "a.b.c" becomes root "a" and nested "b.c", which the
        // recursive call splits again.
        if (inputPropertyName.contains(".")) {
            int firstDotIndex = inputPropertyName.indexOf(".");
            rootPropertyName = inputPropertyName.substring(0, firstDotIndex);
            nestedPropertyName = inputPropertyName.substring(firstDotIndex + 1);
        } else {
            rootPropertyName = inputPropertyName;
            nestedPropertyName = null;
        }

        // A null target gives an empty map and so returns false rather than throwing.
        Map<String, PojoPropertyInfo> propertyGettersSettersMap = lookupPojoProperties(target);
        PojoPropertyInfo rootPojoPropertyInfo = propertyGettersSettersMap.get(rootPropertyName);
        if (rootPojoPropertyInfo == null) {
            return false;
        }

        try {
            if (nestedPropertyName == null) {
                // An entry may hold only a getter, in which case the setter is null and invoking
                // it throws, which is logged and gives false.
                Method setter = rootPojoPropertyInfo.getSetter();
                setter.invoke(target, value);
                return true;
            } else {
                Method getter = rootPojoPropertyInfo.getGetter();
                Object nestedObject = getter.invoke(target);
                // A null nested object leads the recursive call to an empty lookup and a false
                // result.
                return setValueSafeViaSetter(nestedObject, nestedPropertyName, value, notifyCockpitOnException);
            }

        } catch (Exception e) {
            String message = "Failed to set value. inputPropertyName:'" + inputPropertyName + "', Target: '" + target + "', typeOfValue: '" + value.getClass() + "', value: '" + value + "'";
            if (notifyCockpitOnException) {
                AgentLifeCycle.notifyException(ReflectionUtils.class, message, e);
            }
            // The error is always logged; the cockpit is notified only when requested, unlike
            // setValueSafe, which always notifies.
            log.error(message);
            return false;
        }
    }
}
