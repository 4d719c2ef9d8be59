/*
 * Gives an OutputStream receiver a no-argument meta method that returns
 * IOGroovyMethods.newPrintWriter for it. invoke casts and delegates directly, while doMethodInvoke
 * first passes the arguments through coerceArgumentsToClasses.
 */
package io.velradex.dependencies.org.codehaus.groovy.runtime;

import io.velradex.dependencies.org.codehaus.groovy.reflection.CachedClass;
import io.velradex.dependencies.org.codehaus.groovy.reflection.GeneratedMetaMethod;

import java.io.OutputStream;

/**
 * invoker for IOGroovyMethods.newPrintWriter(OutputStream)
 */
public class dgm$849 extends GeneratedMetaMethod{

	public dgm$849(String name, CachedClass declaringClass, Class returnType, Class[] parameterTypes) {
		super(name, declaringClass, returnType, parameterTypes);
	}

	@Override
	public Object invoke(Object object, Object[] arguments) {
		// A receiver that is not an OutputStream fails here with ClassCastException; the arguments
		// array is never read.
		return IOGroovyMethods.newPrintWriter((OutputStream)object);
	}
	
	@Override
	public final Object doMethodInvoke(Object object, Object[] argumentArray) {
		coerceArgumentsToClasses(argumentArray);
		return IOGroovyMethods.newPrintWriter((OutputStream)object);
	}
	
    
}
