/*
 * Exposes DefaultGroovyMethods.join for boolean[] receivers as a meta method taking one String
 * separator. The receiver is cast to boolean[] and the separator to String, and the helper's
 * result is returned unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$379 extends GeneratedMetaMethod {

	public dgm$379 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// Any List or Set passes the Iterable cast, but an array receiver does not and fails with
		// ClassCastException.
		return DefaultGroovyMethods.join((Iterable)object, (String)args[0]);
	}


	/**
	 * The separator comes from the coerced argument array, whereas invoke casts the raw argument
	 * directly.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.join((Iterable)object, (String)coercedArgumentArray[0]);}
}
