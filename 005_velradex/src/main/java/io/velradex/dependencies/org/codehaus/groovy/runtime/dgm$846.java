/*
 * Returns the result of IOGroovyMethods.newObjectInputStream for an InputStream receiver. No
 * argument reaches the helper, and every Throwable leaves through sneakyThrow unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.newObjectInputStream(InputStream)
 */
public class dgm$846 extends GeneratedMetaMethod{

	public dgm$846(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// The argument array is not read here, so a null or empty array is accepted on this
			// path.
			return IOGroovyMethods.newObjectInputStream((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The coerced array is discarded, but coercion runs inside the try before the helper.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.newObjectInputStream((InputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
