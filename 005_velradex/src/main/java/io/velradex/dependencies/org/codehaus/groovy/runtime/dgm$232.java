/*
 * Exposes flatten for a boolean[] receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$232 extends GeneratedMetaMethod {

	public dgm$232(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The boolean[] cast selects the boolean overload, so any other receiver type throws
	 * ClassCastException.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((boolean[]) object);
	}

	/**
	 * Coerces argumentArray to the declared parameter types, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((boolean[]) object);
	}
}
