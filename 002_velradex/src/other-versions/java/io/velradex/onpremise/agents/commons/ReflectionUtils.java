/*
 * Reflection helpers that read and write fields, call methods and setters by name, and list
 * getter-like methods on arbitrary objects. Field and method lookups start at the object's runtime
 * class and walk up its superclasses until a match is found or the chain ends. The Safe variants
 * catch failures, log them and return a default, null or false instead of throwing. setValueSafe
 * also records the error with ErrorsManager.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionUtils 
{

	private static final Logger LOG = LogFactory.getLogger(ReflectionUtils.class);
	
	/**
	 * Any public method, inherited ones included, whose name starts with get or is counts as a
	 * getter, except getClass. Parameter count and return type are not checked.
	 */
	public static List<Method> getGettersMethods(Object object) 
	{
		List<Method> getters = new ArrayList<>();
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) 
		{
			String methodName = method.getName();
			if ((methodName.startsWith("get") || methodName.startsWith("is")) 
					&& !methodName.equals("getClass")) 
			{
				getters.add(method);
			}
		}
		return getters;
	}

	
	public static void printAllMethods(Object object) 
	{
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) 
		{
			String methodName = method.getName();
			System.out.println(
					"##################### " + methodName + ":"+ method.toString());
		}
	}

	public static Object invokeInstanceMethod(
			Object o, String methodName, Object ... params ) 
		throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
	{
	  	Method method = null;
	  	Class<?> clazz = o.getClass();
		// Parameter types come from each argument's runtime class, so the lookup needs a method
		// declared with exactly those types. An Integer argument won't find a method taking int or
		// Number, and a null argument throws NullPointerException at getClass below.
		Class<?>[] paramTypes = new Class<?>[0];
		if (params != null && params.length > 0)
		{
			paramTypes = new Class[params.length];
			for (int i = 0; i < params.length; i++) 
			{
				paramTypes[i] = params[i].getClass();
			}
		}
		// Tries getMethod on the runtime class, then on each superclass in turn, stopping at the
		// first hit or after Object.
		do
		{
			try
			{
				method = clazz.getMethod(methodName, paramTypes);
			}
			catch(NoSuchMethodException e){}
			
			clazz = clazz.getSuperclass();
				
		
		} while(method == null && clazz != null);
		
		if (method == null)
		{
			throw new NoSuchMethodException(
					"Couldn't find method '" + methodName + 
					"' on class '" + o.getClass() + "' with params: " +
							Arrays.toString(paramTypes));
		}

		try 
		{
			method.setAccessible(true);
			return method.invoke(o, params);
		} 
		catch(Exception e)
		{
			ExceptionsHelper exceptionsHelper = new ExceptionsHelper();
			
			System.err.println("Failed during reflection. e:" + exceptionsHelper.toString(e));
			// Java's precise rethrow lets this compile, because apart from unchecked exceptions
			// only the declared reflection exceptions can reach here.
			throw e;
		}
	
	}

	
	/**
	 * The result is cast unchecked to R, so a wrong R surfaces as ClassCastException at the
	 * caller, not here. Any lookup or invocation failure is logged with errorMessage, and
	 * defaultVal is returned.
	 */
	public static <R> R invokeInstanceMethodSafe(
			Object o, String methodName, R defaultVal, String errorMessage, Object ... params )
	{
		try
		{
			return (R) invokeInstanceMethod(o,methodName,params);
		} 
		catch(Exception e)
		{
			LOG.error(errorMessage, e);
		}
		return defaultVal;
	}

	public static <R> R getFieldSafe(Object o, String fieldName)
	{
		return getFieldSafe(o, fieldName, true, false);
	}	
	
	public static <R> R getFieldSafeSilent(Object o, String fieldName)
	{
		return getFieldSafe(o, fieldName, true, true);
	}
	
	/**
	 * Returns the first declared field of that name, of any visibility, found from the runtime
	 * class upward, so a subclass field hides a same-named superclass field. Every failure ends in
	 * null, including a null o or an inaccessible field when forceGetPrivate is false. The failure
	 * is logged at debug when silent and at error otherwise.
	 */
	public static <R> R getFieldSafe(Object o, String fieldName,
			boolean forceGetPrivate, boolean silent) 
	{
		Field field = null;
		try
		{
			Class clazz = o.getClass();
			do
			{
				try
				{
					field = clazz.getDeclaredField(fieldName);
					if (forceGetPrivate)
					{
						field.setAccessible(true);
					}
					return  (R) field.get(o);
					
				}
				catch(NoSuchFieldException e){}
				
				clazz = clazz.getSuperclass();
					
			
			} while(field == null && clazz != null);
			
			if (field == null)
			{
				throw new NoSuchFieldException(
						"Couldn't find field '" + fieldName + "' on class '" + o.getClass() + "'.");
			}
		}
		catch(Exception e)
		{
			String errMsg = "Can't get field: '{}'.";
			if(silent)
			{
				LOG.debug(errMsg, fieldName);
			}
			else
			{
				LOG.error(errMsg, fieldName, e);
			}
		}
		return null;
	}
	
	/**
	 * Uses the same upward search as getFieldSafe and sets only the first matching field. A value
	 * of the wrong type makes field.set throw IllegalArgumentException, which is caught and logged
	 * (at warn when silent).
	 */
	public static void setFieldSafe(Object target, String fieldName, Object value,
			boolean forceSetPrivate, boolean silent) 
	{
		Field field = null;
		try
		{
			if (target == null)
			{
				throw new NullPointerException("'target' cannot be null.");
			}
			Class<?> clazz = target.getClass();
			do
			{
				try
				{
					field = clazz.getDeclaredField(fieldName);
					if (forceSetPrivate)
					{
						field.setAccessible(true);
					}
					 field.set(target, value);
					
				}
				catch(NoSuchFieldException e){}
				
				clazz = clazz.getSuperclass();
					
			} while(field == null && clazz != null);
			
			if (field == null)
			{
				throw new NoSuchFieldException(
						"Couldn't find field '" + fieldName + "' on class '" + target.getClass() + "'.");
			}
				
		}
		catch(Exception e)
		{
			String errMsg = "Can't get field: '{}'.";
			if(silent)
			{
				LOG.warn(errMsg, fieldName);
			}
			else
			{
				LOG.error(errMsg, fieldName, e);
			}
		}
	}
	
	
	/**
	 * 
	 * @param target - the object on which the setter will be invoked
	 * @param setterName - the property name that will be passed to the setter, 
	 * for example 'name'. <br> If the setter property in internal object, 
	 * use a '.' in order to reflect the hierarchy. <br> 
	 * For example: 'commandParams.name' --> will reflect an object with field 
	 * 'commandParams' which has the property 'name.
	 * @param  value - the object that will be passed to the setter
	 * 
	 * @return true if successfully assigned value
	 */
	public static boolean setValueSafe(Object target, String setterName, Object value) 
	{
		// A null value is refused because its class is needed to find the setter's parameter type.
		if (target == null|| StringUtils.isNullOrEmpty(setterName)|| value == null)
		{
			return false;
		}
		
		String fullSetterName = setterName;
		Object originalTarget = target;
		Class<?> typeOfValue = value.getClass();
		try
		{
			Class<?> typeObjectOfTarget = target.getClass();

			// For 'commandParams.name' this yields ['commandParams', 'name']. getCommandParams()
			// is called on target, then setName is looked up on the returned object's class. A
			// null from a getter throws NullPointerException, which is caught below.
			String[] properties = setterName.split("\\.");
			if (properties.length > 0)
			{
				int indexOfSetter = properties.length - 1;
				setterName = properties[properties.length - 1];
				for (int i = 0; i < indexOfSetter; i++) 
				{
					String propertyName = properties[i];
					String getter = toGetterName(propertyName);
					target = typeObjectOfTarget.getMethod(getter).invoke(target);
					typeObjectOfTarget = target.getClass();
				}
			}
			
			setterName = ReflectionUtils.toSetterName(setterName);
			// As in invokeInstanceMethod, the setter must be public and take exactly value's
			// runtime class. For example, setCount(int) is not found for an Integer value.
			Method setterMethod = typeObjectOfTarget.getMethod(setterName, typeOfValue);
			setterMethod.invoke(target, value);
			
			return true;
		}
		catch(Exception e)
		{
			String message =  "Failed to set value. setterName:'" + fullSetterName
					+ "', Target: '" + originalTarget + "', typeOfValue: '" + typeOfValue
					+ "'', value: '" + value + "'";
			LOG.error(message + ". Error:", e);
			ErrorsManager.getInstance().setLastErrorAsString(new Exception(message,e));
			return false;
		}
	}
	
	private static String toSetterName(String setterName)
	{
		return "set" + StringUtils.capitalizeFirstCharacter(setterName);
		
	}
	private static String toGetterName(String propertyName) 
	{
		return "get" + StringUtils.capitalizeFirstCharacter(propertyName);

	}
}
