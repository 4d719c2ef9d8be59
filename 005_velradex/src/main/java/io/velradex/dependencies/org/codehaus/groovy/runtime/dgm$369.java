/*
 * Exposes DefaultGroovyMethods.iterator for Enumeration receivers as a meta method that takes no
 * arguments. Both entry points cast the receiver to Enumeration and return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Iterator;

public class dgm$369 extends GeneratedMetaMethod {

	public dgm$369 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// The cast selects the Iterator overload of the helper; a receiver of another type fails
		// with ClassCastException.
		return DefaultGroovyMethods.iterator((Iterator)object);
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.iterator((Iterator)object);}
}
