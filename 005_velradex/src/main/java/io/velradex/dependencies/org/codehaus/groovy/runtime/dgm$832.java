/*
 * Exposes IOGroovyMethods.getBytes on an InputStream receiver as a meta method that passes no
 * arguments to the helper and returns its result directly.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.getBytes(InputStream)
 */
public class dgm$832 extends GeneratedMetaMethod{

	public dgm$832(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			return IOGroovyMethods.getBytes((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The coerced array is discarded because getBytes needs only the receiver. The call
			// still runs, and anything it throws goes through the same catch.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.getBytes((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
