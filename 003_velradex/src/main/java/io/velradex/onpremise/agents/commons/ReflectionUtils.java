package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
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

import io.velradex.dependencies.org.slf4j.Logger;

public class ReflectionUtils {
	private static final Logger LOG = LogFactory.getLogger(ReflectionUtils.class);
    private static final String GET = "get";
    private static final String IS = "is";
    private static final String SET = "set";
    private static final String WITH = "with";

    private static final Set<String> GETTER_PREFIXES = SlCollections.unmodifiableSet(GET, IS);
    private static final Set<String> SETTER_PREFIXES = SlCollections.unmodifiableSet(SET, WITH);
    private static final ConcurrentMap<Class<?>, Map<String, PojoPropertyInfo>> globalClassPojoPropertiesInfoMap = new ConcurrentHashMap<>();


	public static List<Method> getGettersMethods(Object object) {
		List<Method> getters = new ArrayList<>();
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			String methodName = method.getName();
			if (methodName.startsWith("get") || methodName.startsWith("is")) {
				if (!methodName.equals("getClass")) {
					getters.add(method);
				}
			}
		}
		return getters;
	}

	public static void printAllMethods(Object object) {
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			String methodName = method.getName();
			System.out.println("##################### " + methodName + ":" + method.toString());
		}
	}

	public static Object invokeInstanceMethod(Object o, String methodName, Object... params) throws  NoSuchMethodException, InvocationTargetException, IllegalAccessException {

		Method method = null;
		Class<?> clazz = o.getClass();
		Class<?>[] paramTypes = new Class[0];

		if (params != null && params.length > 0) {
			paramTypes = new Class[params.length];
			for (int i = 0; i < params.length; i++) {
				// Parameter types come from the runtime classes of the arguments, so a null
				// argument throws here and a primitive parameter (int) never matches its boxed
				// argument (Integer).
				paramTypes[i] = params[i].getClass();
			}
		}

		// getMethod already sees public inherited methods, so walking up the superclasses only
		// retries the same lookup on a wider type; the loop stops at the first match or after
		// Object.
		do {
			try {
				method = clazz.getMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e) {
				clazz =  clazz.getSuperclass();
			}
		} while( method == null && clazz != null);

		if (method == null) {
			throw new NoSuchMethodException("Couldn't find method '" + methodName + "' on class '" + o.getClass() + "' with params: " + Arrays.toString(paramTypes));
		}

		// A varargs method is matched only when the caller passes the array type, so the
		// trailing array argument already has the parameter type and is passed as it is.

		try {
			method.setAccessible(true);

			return method.invoke(o, params);
		} catch (Exception e) {
			System.err.println("Failed during reflection. e:" + ExceptionStackTrace.toString(e));
			// Any failure inside the invoked method is reported to the caller.
			throw e;
		}
	}

	public static <R> R invokeInstanceMethodSafe(Object o, String methodName, R defaultVal, String errorMessage, Object... params) {
	    try {
	        // The unchecked cast does not fail here; a mismatched R surfaces as ClassCastException
	        // at the caller.
	        return (R) invokeInstanceMethod(o, methodName, params);
        } catch (Exception e) {
            LOG.error(errorMessage, e);
            return defaultVal;
        }
    }

    public static <R> R getFieldSafe(Object o, String fieldName) {
	    return getFieldSafe(o, fieldName, true, false);
    }

    public static <R> R getFieldSafeSilent(Object o, String fieldName) {
	    return getFieldSafe(o, fieldName, true, true);
    }

    /**
     * This method searches for a field on a class of a given object and returns its value (of R type)
     * @param o: the object to look the field for
     * @param fieldName: the field name to look for
     * @param forceGetPrivate: make inaccessible field accessible
     * @param silent: hide exception (if such would occur) and write a debug message instead.
     * @param <R>: the type of the field to get.
     * @return Value of the field if found, otherwise null
     */
    public static <R> R getFieldSafe(Object o, String fieldName, boolean forceGetPrivate, boolean silent) {
	    Field field = null;

	    try {
            Class clazz = o.getClass();
            do {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    if(forceGetPrivate) {
                        field.setAccessible(true);
                    }
                    // Returns on the first class in the hierarchy that declares the name, so a
                    // subclass field hides a superclass field with the same name.
                    return (R) field.get(o);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            } while( field == null && clazz != null);

            if (field == null) {
                throw new NoSuchFieldException("Couldn't find field '" + fieldName + "' on class '" + o.getClass() + "'.");
            }
            // Only reachable when the loop ended with a field found but no return, which the
            // return inside the loop prevents; the value is null either way.
            return null;

        } catch (Exception e) {
            String errMsg = "Can't get field: '{}'.";
            if (silent) {
                LOG.debug(errMsg, fieldName);
            } else {
                LOG.error(errMsg , fieldName, e);
            }
            return null;
        }
    }

    /**
     * This method searches for a field on a class of a given object and sets its value
     * @param target: the object to set the field for
     * @param fieldName: the field name to set
     * @param value: the value to set
     * @param forceSetPrivate: make inaccessible field accessible
     * @param silent: hide exception (if such would occur) and write a warning message instead.
     */
    public static void setFieldSafe(Object target, String fieldName, Object value, boolean forceSetPrivate, boolean silent) {
        Field field = null;

        try {

            if (target == null) {
                throw new NullPointerException("'target' cannot be null.");
            }
            Class<?> clazz = target.getClass(); // cache the object class
            do {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    if(forceSetPrivate) {
                        field.setAccessible(true);
                    }
                    // The field is set on the first declaring class found; the loop then ends
                    // because field is no longer null.
                    field.set(target, value);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            } while( field == null && clazz != null);

            if (field == null) {
                throw new NoSuchFieldException("Couldn't find field '" + fieldName + "' on class '" + target.getClass() + "'.");
            }

        } catch (Exception e) {
            // The same message text as the getter is used here even though this path sets a field.
            String errMsg = "Can't get field: '{}'.";
            if (silent) {
                // In silent mode the exception itself is dropped and only the field name is
                // logged, at warn level.
                LOG.warn(errMsg, fieldName);
            } else {
                LOG.error(errMsg , fieldName, e);
            }
        }
    }

    /**
     * Method sets a value of Bean, the setterName provides the tree of the bean such as:
     * For example: setterName is "value.value" which means that we access a property: 'value' and then a setter of 'value' under it - e.g. "setValue".
     *
     * @param target -
     * the target bean
     * @param setterName - The name of the setter, if setterName is in form 'x.y.z' then the method uses getter 'getX()' on the target object to
     * retrieve another object which would become the new target object, then it access the next setter 'y' on the getter 'X' and so i.e. set the value of
     * 'z' on the Object attached to the setter on property 'y' the getter of property 'x'.
     * @param value -
     * the value we want to set
     */
    @Deprecated
    public static boolean setValueSafe(Object target, String setterName, Object value) {
        // Null target, null or empty path, or a null value return false without any lookup.
        if (target == null || StringUtils.isNullOrEmpty(setterName) || value == null) {
            return false;
        }
        String fullSetterName = setterName;
        Object originalTarget = target;
        Class<?> typeOfValue = value.getClass();

        try {
            Class<?> typeObjectOfTarget = target.getClass();
            // "a.b.c" splits into [a, b, c]: getA() then getB() are called in turn to reach the
            // object whose setC is invoked.
            String[] properties = setterName.split("\\.");
            if (properties.length > 0) {
                int indexOfSetter = properties.length - 1;
                setterName = properties[(properties.length - 1)];

                // get the target needed for the setter tree
                for (int i = 0; i < indexOfSetter; i++) {
                    String propertyName = properties[i];
                    String getter = toGetterName(propertyName);
                    // invoke the getter on 'propertyName' - this should return the target object for inner setter propertyName, if we have x.y.z setter - 'x' is the propertyName so we
                    // invoke the getter and its result should be a target object whose class has the getter 'y' (actually setter 'y' but this a getter of it - 'getY()'). 'y' is the propertyName
                    target = typeObjectOfTarget.getMethod(getter).invoke(target);
                    // A getter returning null makes getClass throw here, which is reported through
                    // notifyException and gives false.
                    typeObjectOfTarget = target.getClass();
                }
            }

            setterName = toSetterName(setterName);
            // The setter is matched on the exact runtime class of the value, so a setter declared
            // with a supertype or a primitive parameter is not found.
            Method setterMethod = typeObjectOfTarget.getMethod(setterName, typeOfValue);
            setterMethod.invoke(target, value);
            return true;

        } catch (Exception e) {
            String message = "Failed to set value. setterName:'" + fullSetterName + "', Target: '" + originalTarget + "', typeOfValue: '" + typeOfValue + "'', value: '" + value + "'";
            AgentLifeCycle.notifyException(ReflectionUtils.class, message, e);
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
            LOG.error(message);
            return false;
        }
    }
}
