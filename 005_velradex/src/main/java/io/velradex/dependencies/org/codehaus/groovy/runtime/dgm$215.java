/*
 * Lets the Groovy runtime call findResult on a Map receiver, with a closure as the only argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * This class is a generated MetaMethod
 */
public class dgm$215 extends GeneratedMetaMethod {

	public dgm$215(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Nothing is coerced on this path, so a receiver that is not a Map, or an args[0] that is not
	 * a Closure, throws ClassCastException.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResult((Map) object, (Closure) args[0]);
	}

	/**
	 * Reassigns argumentArray to its coerced form first, so the Closure cast below sees values
	 * adapted to the declared parameter types.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResult((Map) object, (Closure) argumentArray[0]);
	}
}
