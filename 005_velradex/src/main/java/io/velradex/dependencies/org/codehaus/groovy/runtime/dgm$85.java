/*
 * Adapts DefaultGroovyMethods.collectMany(Map, Collection, Closure) to the meta method interface,
 * with the Map as receiver and the Collection and Closure taken from positions 0 and 1 of the
 * argument array. For arguments {list, c}, the call becomes collectMany(map, list, c).
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.groovy.lang.Closure;
import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.util.Collection;
import java.util.Map;

/**
 * invoker for DefaultGroovyMethods.collectMany(Map, Collection, Closure)
 */
public class dgm$85 extends GeneratedMetaMethod{

	public dgm$85(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		return DefaultGroovyMethods.collectMany((Map)object, (Collection) arguments[0], (Closure) arguments[1]);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		// The array returned here, not the one passed in, is indexed, so the casts below see the
		// coerced values.
		Object[] arguments = coerceArgumentsToClasses(argumentArray);
		return DefaultGroovyMethods.collectMany((Map)object, (Collection) arguments[0], (Closure) arguments[1]);
	}
	
    
}
