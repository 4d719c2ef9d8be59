/*
 * Routes a collectMany call on an Iterable to DefaultGroovyMethods, taking the target Collection
 * from position 0 and the Closure from position 1, and returns what the helper returns.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;

/**
 * invoker for DefaultGroovyMethods.collectMany(Iterable, Collection, Closure)
 */
public class dgm$84 extends GeneratedMetaMethod{

	public dgm$84(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		// Without a try block, any exception from these casts or the helper passes straight
		// through.
		return DefaultGroovyMethods.collectMany((Iterable)object, (Collection) arguments[0], (Closure) arguments[1]);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		// Positions 0 and 1 are read from the coerced array, not from argumentArray.
		Object[] arguments = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.collectMany((Iterable)object, (Collection) arguments[0], (Closure) arguments[1]);
	}
	
    
}
