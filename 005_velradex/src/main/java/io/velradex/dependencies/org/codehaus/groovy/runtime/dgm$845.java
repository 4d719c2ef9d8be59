/*
 * Passes a leftShift call on an ObjectOutputStream to IOGroovyMethods with the untyped first
 * argument, then returns null rather than any result. Exceptions, checked ones included, are
 * rethrown unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.ObjectOutputStream;

/**
 * invoker for IOGroovyMethods.leftShift(ObjectOutputStream, Object)
 */
public class dgm$845 extends GeneratedMetaMethod{

	public dgm$845(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			IOGroovyMethods.leftShift((ObjectOutputStream)object, arguments[0]);
			// The method must return an Object, so null is returned after the helper finishes.
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// Coercion sits inside the try and shares the same rethrow path as the helper call.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			IOGroovyMethods.leftShift((ObjectOutputStream)object, arguments[0]);
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
