/*
 * Wraps IOGroovyMethods.iterator for a Reader receiver as a meta method whose two entry points
 * both return the helper's result.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.Reader;

/**
 * invoker for IOGroovyMethods.iterator(Reader)
 */
public class dgm$839 extends GeneratedMetaMethod{

	public dgm$839(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		// The cast is the only check, so a receiver that is not a Reader raises ClassCastException
		// directly to the caller.
		return IOGroovyMethods.iterator((Reader)object);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		coerceArgumentsToClasses(argumentArray);
		return IOGroovyMethods.iterator((Reader)object);
	}
	
    
}
