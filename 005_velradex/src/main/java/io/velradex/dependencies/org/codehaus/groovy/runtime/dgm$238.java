/*
 * Lets the Groovy runtime call flatten on a SortedSet receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.SortedSet;

/**
 * This class is a generated MetaMethod
 */
public class dgm$238 extends GeneratedMetaMethod {

	public dgm$238(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting to SortedSet picks the most specific set overload of flatten, ahead of the plain Set
	 * one.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((SortedSet) object);
	}

	/**
	 * Runs argument coercion, then makes the same cast and call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((SortedSet) object);
	}
}
