/*
 * Lets the Groovy runtime call flatten on an Iterable receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$233 extends GeneratedMetaMethod {

	public dgm$233(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting only to Iterable picks the most general collection overload of flatten here.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((Iterable) object);
	}

	/**
	 * Runs argument coercion, then makes the same cast and call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((Iterable) object);
	}
}
