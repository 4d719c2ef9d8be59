/*
 * Lets the Groovy runtime call first on an Iterable receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$222 extends GeneratedMetaMethod {

	public dgm$222(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The Iterable cast chooses that overload of first at compile time, and args is never read.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.first((Iterable) object);
	}

	/**
	 * After argumentArray is coerced, makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.first((Iterable) object);
	}
}
