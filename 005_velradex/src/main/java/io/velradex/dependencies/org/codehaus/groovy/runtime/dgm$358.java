/*
 * Exposes the isCase helper of DefaultGroovyMethods for a Collection receiver as a meta method. A
 * receiver that is not a Collection fails the cast with ClassCastException, and the boolean answer
 * is boxed into an Object.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;
import io.velradex.dependencies.org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

import java.util.Collection;

public class dgm$358 extends GeneratedMetaMethod {

	public dgm$358 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {
		Collection selector = (Collection) object;

		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, args[0]));
	}


	/**
	 * The arguments are coerced first; the receiver is only cast, never coerced, and the isCase
	 * argument is read from the coerced array.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);Collection selector = ( Collection ) object;

		return DefaultTypeTransformation.box(DefaultGroovyMethods.isCase(selector, coercedArgumentArray[0]));}
}
