/*
 * Exposes DefaultGroovyMethods.asImmutable for List receivers as a meta method that takes no
 * arguments. Both entry points cast the receiver to List and return the helper's result unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.List;

public class dgm$36 extends GeneratedMetaMethod {

	public dgm$36 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		return DefaultGroovyMethods.asImmutable((List)object);
	}


	/**
	 * Makes the same asImmutable call as invoke, reached after coerceArgumentsToClasses has run
	 * over the argument array.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.asImmutable((List)object);}
}
