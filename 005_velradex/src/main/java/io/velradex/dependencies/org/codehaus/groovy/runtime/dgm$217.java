/*
 * Exposes findResult for a Collection receiver that takes an untyped value followed by a closure,
 * in that argument order.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * This class is a generated MetaMethod
 */
public class dgm$217 extends GeneratedMetaMethod {

	public dgm$217(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * No coercion happens here, so a receiver that is not a Collection, or an args[1] that is not
	 * a Closure, throws ClassCastException.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResult((Collection) object, args[0], (Closure) args[1]);
	}

	/**
	 * Coerces the arguments to the declared parameter types, then calls the same overload as
	 * invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResult((Collection) object, argumentArray[0], (Closure) argumentArray[1]);
	}
}
