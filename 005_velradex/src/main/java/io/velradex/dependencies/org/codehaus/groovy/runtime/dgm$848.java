/*
 * Gives an OutputStream receiver a no-argument meta method that returns
 * IOGroovyMethods.newObjectOutputStream for it. Both entry points cast the receiver and delegate,
 * and both route any Throwable through sneakyThrow so checked exceptions escape undeclared.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * invoker for IOGroovyMethods.newObjectOutputStream(OutputStream)
 */
public class dgm$848 extends GeneratedMetaMethod{

	public dgm$848(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * T is erased, so the cast never checks and t is rethrown unchanged; the RuntimeException
	 * return type only lets callers write throw sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			return IOGroovyMethods.newObjectOutputStream((OutputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The returned array is ignored because no argument is read afterwards.
			coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.newObjectOutputStream((OutputStream)object);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
