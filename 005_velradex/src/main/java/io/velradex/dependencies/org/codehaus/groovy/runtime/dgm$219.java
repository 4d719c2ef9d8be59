/*
 * Lets the Groovy runtime call findResults on an Iterable receiver, with a closure as the single
 * argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$219 extends GeneratedMetaMethod {

	public dgm$219(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casts the receiver to Iterable and args[0] to Closure, coercing neither of them.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResults((Iterable) object, (Closure) args[0]);
	}

	/**
	 * Coerces the argument array to the declared parameter types first, then calls the same
	 * overload as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResults((Iterable) object, (Closure) argumentArray[0]);
	}
}
