/*
 * Exposes DefaultGroovyMethods.iterator for Iterator receivers as a meta method that takes no
 * arguments. The receiver is cast to Iterator, and whatever the helper returns is passed back
 * unchanged.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Map;

public class dgm$37 extends GeneratedMetaMethod {

	public dgm$37 (String name, CachedClass declaringClass, Class returnType, Class[] parameters) {
		super (name, declaringClass, returnType, parameters);
	}

	public Object invoke(Object object, Object[] args) {

		return DefaultGroovyMethods.asImmutable((Map)object);
	}


	/**
	 * Makes the same call as invoke, preceded by coerceArgumentsToClasses over the argument array.
	 */
	public final Object doMethodInvoke(Object object, Object[] argumentArray){coerceArgumentsToClasses(argumentArray);return DefaultGroovyMethods.asImmutable((Map)object);}
}
