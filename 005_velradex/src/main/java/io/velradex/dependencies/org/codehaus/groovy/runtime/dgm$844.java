/*
 * Passes a leftShift call on any Appendable to IOGroovyMethods with the untyped first argument,
 * returning the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * invoker for IOGroovyMethods.leftShift(Appendable, Object)
 */
public class dgm$844 extends GeneratedMetaMethod{

	public dgm$844(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Lets checked exceptions escape invoke and doMethodInvoke, which declare none, by throwing t
	 * through an erased generic cast.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	@Override
	public Object invoke(Object object, Object[] arguments) {
		try {
			// A receiver that does not implement Appendable fails this cast with
			// ClassCastException, which is rethrown unchanged.
			return IOGroovyMethods.leftShift((Appendable)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		try {
			Object[] arguments = coerceArgumentsToClasses(argumentArray);
			return IOGroovyMethods.leftShift((Appendable)object, arguments[0]);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    
}
