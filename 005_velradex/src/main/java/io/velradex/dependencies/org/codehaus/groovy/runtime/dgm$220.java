/*
 * Exposes findResults for a Map receiver, taking a closure as the only argument.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * This class is a generated MetaMethod
 */
public class dgm$220 extends GeneratedMetaMethod {

	public dgm$220(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * Casts the receiver to Map and args[0] to Closure, and neither is coerced on this path.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResults((Map) object, (Closure) args[0]);
	}

	/**
	 * The coercion step adapts argumentArray to the declared parameter types before
	 * argumentArray[0] is cast to Closure.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResults((Map) object, (Closure) argumentArray[0]);
	}
}
