/*
 * Exposes the DefaultGroovyMethods.iterator overload for a plain Object receiver as a meta method
 * that takes no arguments. The receiver is passed on uncast, and the helper's iterator is returned
 * as is.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Enumeration;

public class dgm$368 extends GeneratedMetaMethod {

	public dgm$368 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// The cast selects the Enumeration overload; a receiver of another type fails here with
		// ClassCastException.
		return DefaultGroovyMethods.iterator((Enumeration)object);
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.iterator((Enumeration)object);}
}
