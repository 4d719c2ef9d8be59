/*
 * Exposes DefaultGroovyMethods.join for long[] receivers as a meta method taking one String
 * separator. Both entry points cast the receiver to long[] and the separator to String before
 * delegating.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$376 extends GeneratedMetaMethod {

	public dgm$376 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// Any reference-type array, such as String[], passes this cast, but a primitive array such
		// as int[] fails with ClassCastException.
		return DefaultGroovyMethods.join((Object[])object, (String)args[0]);
	}


	/**
	 * The separator comes from the array returned by coerceArgumentsToClasses, whereas invoke
	 * casts the raw argument.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){Object[] coercedArgumentArray=coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.join((Object[])object, (String)coercedArgumentArray[0]);}
}
