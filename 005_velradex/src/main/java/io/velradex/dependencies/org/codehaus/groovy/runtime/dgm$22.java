/*
 * Gives a long[] receiver its Groovy truth value through asBoolean and boxes it so it can be
 * returned as Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

/**
 * This class is a generated MetaMethod
 */
public class dgm$22 extends GeneratedMetaMethod {

	public dgm$22(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	/**
	 * In Groovy, asBoolean on an array is false when the array is null or empty and true
	 * otherwise, and box wraps that primitive result in a Boolean.
	 */
	public Object invoke(Object object, Object[] args) {
		return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((long[]) object));
	}

	/**
	 * Makes the same cast, call and boxing as invoke, but only after the argument coercion step.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		argumentArray = coerceArgumentsToClasses(argumentArray);
		return DefaultTypeTransformation.box(DefaultGroovyMethods.asBoolean((long[]) object));
	}
}
