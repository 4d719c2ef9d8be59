/*
 * Lets the Groovy runtime call flatten on an int[] receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$228 extends GeneratedMetaMethod {

	public dgm$228(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The int[] cast selects the int overload, so an Integer[] receiver fails here because it is
	 * not an int[].
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((int[]) object);
	}

	/**
	 * Coerces argumentArray to the declared parameter types, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((int[]) object);
	}
}
