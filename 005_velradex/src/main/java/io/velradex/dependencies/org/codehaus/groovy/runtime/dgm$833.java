/*
 * Exposes IOGroovyMethods.getText for a BufferedReader receiver. Neither entry point reads the
 * argument array for the helper call.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.BufferedReader;

/**
 * invoker for IOGroovyMethods.getText(BufferedReader)
 */
public class dgm$833 extends GeneratedMetaMethod{

	public dgm$833(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// The receiver must be a BufferedReader. Any other Reader fails this cast with
			// ClassCastException, which is rethrown unchanged.
			return IOGroovyMethods.getText((BufferedReader)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The result is ignored because only the receiver feeds getText, but coercion still
			// runs first inside the try.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.getText((BufferedReader)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
