/*
 * Lets the Groovy runtime call flatten on a Collection receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * This class is a generated MetaMethod
 */
public class dgm$234 extends GeneratedMetaMethod {

	public dgm$234(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casting to Collection rather than Iterable makes the compiler choose the Collection overload
	 * of flatten.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((Collection) object);
	}

	/**
	 * Coerces argumentArray to the declared parameter types, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((Collection) object);
	}
}
