/*
 * Exposes DefaultGroovyMethods.join for float[] receivers as a meta method taking one String
 * separator. Both entry points cast the receiver to float[] and the separator to String.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$374 extends GeneratedMetaMethod {

	public dgm$374 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// An Integer[] or long[] receiver fails this cast, because only a primitive int array
		// matches.
		return DefaultGroovyMethods.join((int[])object, (String)args[0]);
	}


	/**
	 * The separator is taken from the array returned by coerceArgumentsToClasses, not from the raw
	 * argument that invoke uses.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.join((int[])object, (String)coercedArgumentArray[0]);}
}
