/*
 * Forwards a leftShift call on an OutputStream with a byte[] operand at argument position 0 to
 * IOGroovyMethods and returns the helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * invoker for IOGroovyMethods.leftShift(OutputStream, byte[])
 */
public class dgm$840 extends GeneratedMetaMethod{

	public dgm$840(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// An operand that is not a byte[] fails the cast with ClassCastException, and the
			// catch rethrows it as is.
			return IOGroovyMethods.leftShift((OutputStream)object, (byte[]) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// Coercion is inside the try, so its exceptions take the same sneakyThrow path as the
			// helper's.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.leftShift((OutputStream)object, (byte[]) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
