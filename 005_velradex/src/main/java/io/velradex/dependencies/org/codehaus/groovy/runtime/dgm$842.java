/*
 * Passes a leftShift call on an OutputStream to IOGroovyMethods with the first argument as an
 * untyped Object, returning whatever the helper returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * invoker for IOGroovyMethods.leftShift(OutputStream, Object)
 */
public class dgm$842 extends GeneratedMetaMethod{

	public dgm$842(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// The operand is not cast, so any value, null included, reaches the helper, which
			// decides how to handle it.
			return IOGroovyMethods.leftShift((OutputStream)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The operand is taken from the coerced array and still passed as Object.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.leftShift((OutputStream)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
