/*
 * Lets the Groovy runtime call flatten on a List receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

/**
 * This class is a generated MetaMethod
 */
public class dgm$236 extends GeneratedMetaMethod {

	public dgm$236(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting to List picks the List overload of flatten over the Collection and Iterable ones.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((List) object);
	}

	/**
	 * Runs argument coercion, then makes the same cast and call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((List) object);
	}
}
