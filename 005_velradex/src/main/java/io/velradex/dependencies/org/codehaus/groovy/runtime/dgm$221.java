/*
 * Lets the Groovy runtime call first on an Object[] receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$221 extends GeneratedMetaMethod {

	public dgm$221(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * A primitive array such as an int[] is not an Object[], so it fails this cast with
	 * ClassCastException.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.first((Object[]) object);
	}

	/**
	 * Runs argument coercion, then makes the same cast and call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.first((Object[]) object);
	}
}
