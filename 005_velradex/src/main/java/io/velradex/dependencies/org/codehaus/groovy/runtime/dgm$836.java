/*
 * Calls IOGroovyMethods.getText with an InputStream receiver and the String at argument position
 * 0, returning its result. Both entry points catch every Throwable and rethrow it untouched
 * through sneakyThrow.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.getText(InputStream, String)
 */
public class dgm$836 extends GeneratedMetaMethod{

	public dgm$836(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// A missing first argument gives ArrayIndexOutOfBoundsException and a non-String gives
			// ClassCastException, and both are rethrown unchanged.
			return IOGroovyMethods.getText((InputStream)object, (String) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// Only the array returned by coercion is read below.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.getText((InputStream)object, (String) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
