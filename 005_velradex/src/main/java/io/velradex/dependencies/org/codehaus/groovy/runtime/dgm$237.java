/*
 * Lets the Groovy runtime call flatten on a Set receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Set;

/**
 * This class is a generated MetaMethod
 */
public class dgm$237 extends GeneratedMetaMethod {

	public dgm$237(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting to Set picks the Set overload of flatten over the Collection and Iterable ones.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((Set) object);
	}

	/**
	 * Coerces argumentArray to the declared parameter types, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((Set) object);
	}
}
