/*
 * Lets the Groovy runtime call flatten on a float[] receiver; the method takes no arguments.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

/**
 * This class is a generated MetaMethod
 */
public class dgm$227 extends GeneratedMetaMethod {

	public dgm$227(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * The float[] cast fixes the overload, so a double[] receiver throws ClassCastException rather
	 * than being widened.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultGroovyMethods.flatten((float[]) object);
	}

	/**
	 * Runs argument coercion, then makes the same cast and call as invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.flatten((float[]) object);
	}
}
