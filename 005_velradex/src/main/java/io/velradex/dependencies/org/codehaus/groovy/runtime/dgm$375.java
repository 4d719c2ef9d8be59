/*
 * Exposes DefaultGroovyMethods.join for int[] receivers as a meta method taking one String
 * separator. The receiver is cast to int[] and the separator to String, and the helper's result is
 * returned as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$375 extends GeneratedMetaMethod {

	public dgm$375 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// Only a primitive long array passes the cast; a Long[] or int[] receiver throws
		// ClassCastException.
		return DefaultGroovyMethods.join((long[])object, (String)args[0]);
	}


	/**
	 * Reads the separator from the coerced argument array rather than the raw argument used by
	 * invoke.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.join((long[])object, (String)coercedArgumentArray[0]);}
}
