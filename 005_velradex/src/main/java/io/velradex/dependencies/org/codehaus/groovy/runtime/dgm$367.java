/*
 * Exposes DefaultGroovyMethods.iterator for object-array receivers as a meta method that takes no
 * arguments. Both entry points cast the receiver to Object[] and return the iterator the helper
 * builds.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

public class dgm$367 extends GeneratedMetaMethod {

	public dgm$367 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		// Without a cast, any receiver type reaches the helper, which is the overload chosen for a
		// static Object argument.
		return DefaultGroovyMethods.iterator(object);
	}


	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.iterator(object);}
}
