/*
 * Exposes DefaultGroovyMethods.isWhitespace for Character receivers as a meta method that takes no
 * arguments. Both entry points cast the receiver to Character and return the boxed boolean result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$366 extends GeneratedMetaMethod {

	public dgm$366 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// A primitive array such as int[] is not an Object[], so it fails this cast with
		// ClassCastException.
		return DefaultGroovyMethods.iterator((Object[])object);
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.iterator((Object[])object);}
}
