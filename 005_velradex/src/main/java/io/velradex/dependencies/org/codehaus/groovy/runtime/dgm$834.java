/*
 * Turns a zero-argument Groovy call on an InputStream into IOGroovyMethods.getText and returns the
 * result the helper produces.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.getText(InputStream)
 */
public class dgm$834 extends GeneratedMetaMethod{

	public dgm$834(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Throws t itself with no wrapper, so callers see the helper's own exception type, including
	 * checked ones.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			return IOGroovyMethods.getText((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The returned array is unused here, but the coercion call still happens before
			// getText.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.getText((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
