/*
 * Exposes first for a List receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * This class is a generated MetaMethod
 */
public class dgm$223 extends GeneratedMetaMethod {

	public dgm$223(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting the receiver to List picks the List overload of first rather than the Iterable one.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.first((List) object);
	}

	/**
	 * Coerces argumentArray, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.first((List) object);
	}
}
