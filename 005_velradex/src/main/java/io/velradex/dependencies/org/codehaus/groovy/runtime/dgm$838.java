/*
 * Returns the result of IOGroovyMethods.iterator for an InputStream receiver. The helper never
 * sees the argument array.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.InputStream;

/**
 * invoker for IOGroovyMethods.iterator(InputStream)
 */
public class dgm$838 extends GeneratedMetaMethod{

	public dgm$838(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		return IOGroovyMethods.iterator((InputStream)object);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		// The coercion result is unused. Without a try block, anything coercion or the helper
		// throws reaches the caller unchanged.
		coerceArgumentsToClasses(argumentArray);
		return IOGroovyMethods.iterator((InputStream)object);
	}
	
    
}
