/*
 * Calls IOGroovyMethods.newObjectInputStream with an InputStream receiver and the ClassLoader at
 * argument position 0, returning its result. Both entry points catch every Throwable and rethrow
 * it unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.newObjectInputStream(InputStream, ClassLoader)
 */
public class dgm$847 extends GeneratedMetaMethod{

	public dgm$847(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// A null ClassLoader passes this cast because casting null never fails, so how it is
			// handled is up to the helper.
			return IOGroovyMethods.newObjectInputStream((InputStream)object, (ClassLoader) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The ClassLoader is read from the coerced array.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.newObjectInputStream((InputStream)object, (ClassLoader) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
