/*
 * Lets the Groovy runtime call flatten on an Object[] receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$230 extends GeneratedMetaMethod {

	public dgm$230(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * A primitive array receiver is not an Object[], so it throws ClassCastException at this cast.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((Object[]) object);
	}

	/**
	 * Coerces argumentArray to the declared parameter types, then makes the same call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((Object[]) object);
	}
}
