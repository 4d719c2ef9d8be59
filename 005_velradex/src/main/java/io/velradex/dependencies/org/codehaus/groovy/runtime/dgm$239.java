/*
 * Lets the Groovy runtime call get on a Map receiver, taking a key and a default value as
 * arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

/**
 * This class is a generated MetaMethod
 */
public class dgm$239 extends GeneratedMetaMethod {

	public dgm$239(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * args[0] becomes the key and args[1] the default, and neither is cast; in Groovy, a missing
	 * key has the default put into the map and returned.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.get((Map) object, args[0], args[1]);
	}

	/**
	 * Coerces both arguments to the declared parameter types before the lookup.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.get((Map) object, argumentArray[0], argumentArray[1]);
	}
}
