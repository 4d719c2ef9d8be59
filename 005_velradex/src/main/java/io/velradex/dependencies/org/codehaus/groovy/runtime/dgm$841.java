/*
 * Forwards a leftShift call on an OutputStream whose operand, at position 0, is an InputStream to
 * IOGroovyMethods and returns the helper's result. Any Throwable leaves unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * invoker for IOGroovyMethods.leftShift(OutputStream, InputStream)
 */
public class dgm$841 extends GeneratedMetaMethod{

	public dgm$841(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * This never completes normally. The unchecked cast to T lets t itself be thrown, so checked
	 * exceptions reach callers that declare none.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			return IOGroovyMethods.leftShift((OutputStream)object, (InputStream) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// The InputStream operand is read from the coerced array.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.leftShift((OutputStream)object, (InputStream) arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
