/*
 * Passes a leftShift call on a Writer to IOGroovyMethods with the untyped first argument and
 * returns the helper's result. Any Throwable is rethrown through sneakyThrow unwrapped.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Writer;

/**
 * invoker for IOGroovyMethods.leftShift(Writer, Object)
 */
public class dgm$843 extends GeneratedMetaMethod{

	public dgm$843(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// Only the receiver is cast. The operand goes through as Object, so a null operand is
			// not rejected here.
			return IOGroovyMethods.leftShift((Writer)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			// This matches invoke, except that the operand comes from the coerced array.
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.leftShift((Writer)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
