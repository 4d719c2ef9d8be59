/*
 * Lets the Groovy runtime call flatten on an Iterable receiver, with a closure as the only
 * argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$235 extends GeneratedMetaMethod {

	public dgm$235(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casts the receiver to Iterable and args[0] to Closure without coercion, so a wrong type
	 * throws ClassCastException.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((Iterable) object, (Closure) args[0]);
	}

	/**
	 * Coerces argumentArray first, so the Closure cast sees the argument adapted to its declared
	 * parameter type.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((Iterable) object, (Closure) argumentArray[0]);
	}
}
