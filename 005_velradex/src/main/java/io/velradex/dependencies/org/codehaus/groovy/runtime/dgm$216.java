/*
 * Lets the Groovy runtime call the three-argument findResult on any receiver, passing an untyped
 * value and then a closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$216 extends GeneratedMetaMethod {

	public dgm$216(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The receiver and args[0] are passed uncast, so only args[1] must be a Closure, and args
	 * needs at least two elements.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResult(object, args[0], (Closure) args[1]);
	}

	/**
	 * Coerces the arguments to the declared parameter types before argumentArray[1] is cast to
	 * Closure.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResult(object, argumentArray[0], (Closure) argumentArray[1]);
	}
}
