/*
 * Lets the Groovy runtime call findResult on a Map receiver, passing an untyped value and then a
 * closure.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * This class is a generated MetaMethod
 */
public class dgm$218 extends GeneratedMetaMethod {

	public dgm$218(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The receiver must be a Map and args[1] a Closure, while args[0] is passed through without a
	 * cast.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.findResult((Map) object, args[0], (Closure) args[1]);
	}

	/**
	 * The argument array is coerced to the declared parameter types before either cast is applied.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.findResult((Map) object, argumentArray[0], (Closure) argumentArray[1]);
	}
}
