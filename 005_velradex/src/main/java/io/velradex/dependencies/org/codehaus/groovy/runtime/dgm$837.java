/*
 * Returns the result of IOGroovyMethods.iterator for a DataInputStream receiver. Neither entry
 * point passes arguments to the helper.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.DataInputStream;

/**
 * invoker for IOGroovyMethods.iterator(DataInputStream)
 */
public class dgm$837 extends GeneratedMetaMethod{

	public dgm$837(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		// There is no try block: exceptions from the cast or the helper propagate as is, and there
		// are no checked ones to convert.
		return IOGroovyMethods.iterator((DataInputStream)object);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		coerceArgumentsToClasses(argumentArray);
		return IOGroovyMethods.iterator((DataInputStream)object);
	}
	
    
}
